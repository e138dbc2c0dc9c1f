/*
 * Shows the line items of one order in a table built at run time. newInstance stores the order id,
 * and onViewCreated creates the items list and calls loadOrderDetails. loadOrderDetails sends the
 * id in an asynchronous GET and turns each JSON entry into a TopupResponse. The success callback
 * passes the shared items list to populateDetailsTable, which clears the on-screen table and
 * redraws a header row plus one row per item. items is only created in onViewCreated, so
 * loadOrderDetails must not run before the view exists.
 */
package com.melnovex.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.model.ProductItem;
import com.melnovex.model.TopupResponse;
import com.melnovex.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class OrderDetailsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Sent as order_id; stays 0 when newInstance gets no arguments.
	 */
	int orderId;
	public static OrderDetailsFragment newInstance(Object... params) {
		OrderDetailsFragment fragment = new OrderDetailsFragment();
		// Only the first argument is read. It is cast to Integer and unboxed, so any other type
		// throws ClassCastException; extra arguments are ignored.
		if(params.length>0)
			fragment.orderId=(Integer) params[0];
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return OrderDetailsFragment.class.getSimpleName();
	}

	/**
	 * Lines parsed from the last response, filled by the response handler and read by
	 * populateDetailsTable; null until onViewCreated replaces it.
	 */
	List<TopupResponse> items=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// When the base class has no host, its own view is returned and this layout is never
		// inflated.
		if(host==null) return rootView;
		
		rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new list on each view creation, so lines from an earlier view are not carried over.
		items=new ArrayList<TopupResponse>();
		 
		loadOrderDetails();
	}
	private void loadOrderDetails() {

		// Clearing first makes a reload replace the lines instead of adding to them.
		items.clear();
		
		showLoading("Loading.....");
		RequestParams params=new RequestParams();
		params.put("order_id", orderId);

		// The query comes from params, e.g. order id 42 gives a request to
		// get_order_detail.php?order_id=42 under the brand's base URL.
		String url= CommonUtils.getApiBaseUrl(AppState.brand)+"get_order_detail.php?"+params.toString();
		
        AsyncHttpClient client=new AsyncHttpClient();

		// No retries: a failed request reaches onFailure after one attempt.
		client.setMaxRetriesAndTimeout(0, 1500);
		// Both timeouts are in milliseconds, so 1000000 lets the connect and the response each
		// wait about 16.7 minutes.
		client.setConnectTimeout(1000000);
		client.setResponseTimeout(1000000);
		client.get(url, new JsonHttpResponseHandler() {

			// Covers failures that come with a text body; it hides the loader and shows the same
			// toast as the JSON failure below.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {

				hideLoading();
				showToast("Error in Connection");
			}

			// Failure with a JSON body or none, handled exactly like the text failure.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject json) {

				hideLoading();
				showToast("Error in Connection");

			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				// The loader is hidden before parsing, so it also goes away when parsing throws.
				hideLoading();
				// Any other status code or an empty body only shows a toast and leaves the table
				// as it was.
				if (statusCode == 200 && jsonObject != null) {

					try {
						String status=CommonUtils.sanitizeString(jsonObject.getString("status"));
						
						// After sanitizing, the status must be the string "1". Any other value
						// skips the loop, so the table below is drawn with only its header.
						if(status.equals("1")){
							
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							for(int i=0;i<jsonArray.length();i++){

								JSONObject obj=jsonArray.getJSONObject(i);
								
								
								// getString throws JSONException for a missing key. That ends the
								// whole parse in the catch, so one bad entry means no table is
								// drawn.
								String product=CommonUtils.sanitizeString(obj.getString("product_name"));
								String qty=CommonUtils.sanitizeString(obj.getString("quantity"));
								String baseprice=CommonUtils.sanitizeString(obj.getString("base_price"));
								String rebate=CommonUtils.sanitizeString(obj.getString("rebate_quantity_price"));
								String gst=CommonUtils.sanitizeString(obj.getString("gst"));
								String subtotal=CommonUtils.sanitizeString(obj.getString("sub_total"));
								
								List<ProductItem> productItems = new ArrayList<ProductItem>();
								  // Only an object value is walked; an array or a plain value
								  // leaves the attribute list empty. A missing key makes get
								  // throw, which ends in the catch below.
								  if(obj.get("product_attributes")!=null && obj.get("product_attributes") instanceof JSONObject){
								
								JSONObject proattribute = obj.getJSONObject("product_attributes");


								Iterator iterator = proattribute.keys();

								/* search items in json and add to ITEM OBJECT */

								while (iterator.hasNext()) {
									// Each attribute becomes a ProductItem with the key as title
									// and the value as url, in the order keys() returns them.
									String key = (String) iterator.next();
									String value=proattribute.getString(key).toString();

									ProductItem product_Item = new ProductItem();

									product_Item.setTitle(key);
									product_Item.setUrl(value);

									productItems.add(product_Item);

								}
								  }

								// The qty goes in Quantity; other slots are reused: base price in
								// TransactionId, rebate in WalletBalance, gst in MemberId, and
								// subtotal in AgentId. The table reads them back through these
								// getters.
								TopupResponse topupResponse=new TopupResponse();
								topupResponse.setProductName(product);
								topupResponse.setQuantity(qty);
								topupResponse.setTransactionId(baseprice);
								topupResponse.setWalletBalance(rebate);
								topupResponse.setMemberId(gst);
								topupResponse.setAgentId(subtotal);
								// Always set, possibly to an empty list, so populateDetailsTable
								// can call size() on it.
								topupResponse.setItems(productItems);
								
								items.add(topupResponse);
							}
								
						}
						// Runs whatever the status was, so a non-"1" status still clears the table
						// and redraws the header.
						populateDetailsTable(items);

					} catch (Exception e) {

						e.printStackTrace();
						// Lines parsed before the failure stay in items but are not drawn.
						showToast("Error in Parsing.....");
					}

				} else {
					showToast("Error in Connection");

				}

			}

		});

		
	}

	/**
	 * Rebuilds the table from cdList: one header row, then one row per entry. The table is found
	 * through the activity, so the fragment's layout must be attached when the response arrives.
	 */
	public void populateDetailsTable(List<TopupResponse> cdList){
			
			 TableLayout tableAgents = (TableLayout) getActivity().findViewById(R.id.table_orders_details);
			 // Dropping every row first keeps repeated loads from stacking headers and old rows.
			 tableAgents.removeAllViews();
			 
			    // Seven header cells. Their order must match the cells each row adds below.
			    TableRow rowHeader = new TableRow(getActivity());
			    TextView customerIdHeader = new TextView(getActivity());
			    customerIdHeader.setText(" S.NO        ");
			    customerIdHeader.setGravity(Gravity.CENTER);
			    customerIdHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerIdHeader);
			    
			    TextView customerNameHeader = new TextView(getActivity());
			    customerNameHeader.setText("     Product Name     ");
			    customerNameHeader.setGravity(Gravity.CENTER);
			    customerNameHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerNameHeader);
			    
			    TextView customerPhoneHeader = new TextView(getActivity());
			    customerPhoneHeader.setText("     Qty        ");
			    customerPhoneHeader.setGravity(Gravity.CENTER);
			    customerPhoneHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerPhoneHeader);

			    
			    TextView customerRemarkHeader = new TextView(getActivity());
			    customerRemarkHeader.setText("      Base Price       ");
			    customerRemarkHeader.setGravity(Gravity.CENTER);
			    customerRemarkHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerRemarkHeader);
			    
			   
			    
			    
			    TextView customerPostcodeHeader = new TextView(getActivity());
			    customerPostcodeHeader.setText("    GST    ");
			    customerPostcodeHeader.setGravity(Gravity.CENTER);
			    customerPostcodeHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerPostcodeHeader);


			    TextView customerRimageHeader = new TextView(getActivity());
			    customerRimageHeader.setText("     Rebate Qty Price   ");
			    customerRimageHeader.setGravity(Gravity.CENTER);
			    customerRimageHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerRimageHeader);


			    TextView customerOrderStatusHeader = new TextView(getActivity());
			    customerOrderStatusHeader.setText("   Total Price    ");
			    customerOrderStatusHeader.setGravity(Gravity.CENTER);
			    customerOrderStatusHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerOrderStatusHeader);
			    rowHeader.setBackgroundColor(Color.BLACK);
			    tableAgents.addView(rowHeader);
			    
			    // Serial numbers count from 1 in list order, e.g. the third entry shows 3.
			    int sno = 0;
			 for (int i = 0; i < cdList.size(); i++) {
				 sno=sno+1;
				 final TopupResponse cd=cdList.get(i);
			     TableRow row = new TableRow(getActivity());
			     
			     TextView customerId = new TextView(getActivity());
			     customerId.setText("  "+sno + "  ");
			     customerId.setTextColor(Color.BLACK);
			     customerId.setGravity(Gravity.LEFT);
			     row.addView(customerId);
			     
			     TextView customerName = new TextView(getActivity());
			     
			     // Append the attribute values after the product name
			     
			     StringBuilder builder = new StringBuilder();
			     // With attribute values L and Red the cell reads "  Shirt (L)(Red)      ". With
			     // no attributes the builder is empty, which leaves two spaces after the name.
			     List<ProductItem> proItem=cd.getItems();
			     for (int j = 0; j < proItem.size(); j++) {
			    	 builder.append("("+proItem.get(j).getUrl()+")");
			     }
			     
			     
			     customerName.setText("  "+cd.getProductName() +" "+builder.toString()+ "      ");
			     customerName.setTextColor(Color.BLACK);
			     customerName.setGravity(Gravity.CENTER);
			     row.addView(customerName);
			     
			     TextView customerPhone = new TextView(getActivity());
			     customerPhone.setText(""+cd.getQuantity());
			     customerPhone.setTextColor(Color.BLACK);
			     customerPhone.setGravity(Gravity.CENTER);
			     row.addView(customerPhone);
			     

			     
			     // Base price is read back from the transaction id slot.
			     TextView customertownname = new TextView(getActivity());
			     customertownname.setText(cd.getTransactionId() + "          ");
			     customertownname.setTextColor(Color.BLACK);
			     customertownname.setGravity(Gravity.RIGHT);
			     row.addView(customertownname);
			     
			     
			     // GST comes before the rebate, matching the header, which puts GST before Rebate
			     // Qty Price.
			     TextView customeraddress2Name = new TextView(getActivity());
			     customeraddress2Name.setText(cd.getMemberId()+"     ");
			     customeraddress2Name.setTextColor(Color.BLACK);
			     customeraddress2Name.setGravity(Gravity.RIGHT);
			     row.addView(customeraddress2Name);
			     
			     
			     TextView customerPostcode = new TextView(getActivity());
			     customerPostcode.setText("         "+cd.getWalletBalance() + "            ");
			     customerPostcode.setTextColor(Color.BLACK);
			     customerPostcode.setGravity(Gravity.RIGHT);
			     row.addView(customerPostcode);


			     // The subtotal fills the Total Price column.
			     TextView customerRimage = new TextView(getActivity());
			     customerRimage.setText(cd.getAgentId()+"     ");
			     customerRimage.setTextColor(Color.BLACK);
			     customerRimage.setGravity(Gravity.RIGHT);
			     row.addView(customerRimage);




			     tableAgents.addView(row);
			 }
			    
		}


	@Override
	public void onClick(View v) {

		// No view id has a case: every click falls to default and does nothing.
		int id = v.getId();
		switch (id) {
		
		default:
			break;

		}
	}

}
