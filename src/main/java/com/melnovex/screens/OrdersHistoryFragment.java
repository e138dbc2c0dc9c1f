/*
 * Lists the current dealer's orders in a table and opens a detail screen for the tapped one.
 * onViewCreated creates the orders list and calls loadOrders. loadOrders sends the dealer id in an
 * asynchronous GET and turns each JSON entry into a CustomerDetails whose fields hold order data.
 * populateOrdersTable then redraws the table, and tapping a row pushes OrderDetailsFragment with
 * that row's order id. The orders list is shared by the loader and the table and is only created
 * in onViewCreated.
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
import com.melnovex.model.CustomerDetails;
import com.melnovex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class OrdersHistoryFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Arguments are ignored; the dealer is taken from AppState when loading.
	 */
	public static OrdersHistoryFragment newInstance(Object... params) {
		OrdersHistoryFragment fragment = new OrdersHistoryFragment();

		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return OrdersHistoryFragment.class.getSimpleName();
	}

	/**
	 * Orders parsed from the last response; null until onViewCreated replaces it.
	 */
	List<CustomerDetails> orders=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Without a host the base class's view is returned and this layout is not inflated.
		if(host==null) return rootView;
		
		rootView = inflater.inflate(R.layout.fragment_orders_history, container, false);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new list per view, so orders from an earlier view are not carried over.
		orders=new ArrayList<CustomerDetails>();
		loadOrders();
	}
	private void loadOrders() {

		// Clearing first makes a reload replace the list.
		orders.clear();
		showLoading("Loading.....");
		RequestParams params=new RequestParams();
		// The dealer id comes from AppState.account and is sent as a query parameter.
		params.put("dealer_id", AppState.account.dealerId);

		// For example, dealer id 7 gives a request to get_orders_dealer.php?dealer_id=7 under the
		// brand's base URL.
		String url= CommonUtils.getApiBaseUrl(AppState.brand)+"get_orders_dealer.php?"+params.toString();
		
        AsyncHttpClient client=new AsyncHttpClient();

		// No retries. Both timeouts are 1000000 milliseconds, about 16.7 minutes each.
		client.setMaxRetriesAndTimeout(0, 1500);
		client.setConnectTimeout(1000000);
		client.setResponseTimeout(1000000);
		client.get(url, new JsonHttpResponseHandler() {

			// A text-body failure hides the loader and shows a toast. The JSON failure below does
			// the same.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {

				hideLoading();
				showToast("Error in Connection");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject json) {

				hideLoading();
				showToast("Error in Connection");

			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

				hideLoading();
				// Any code other than 200, or an empty body, only shows a toast and leaves the
				// table unchanged.
				if (statusCode == 200 && jsonObject != null) {

					try {
						String status=CommonUtils.sanitizeString(jsonObject.getString("status"));
						
						// Only the sanitized string "1" fills the list. Otherwise the loop is
						// skipped and the table is redrawn with only its header.
						if(status.equals("1")){
							
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							for(int i=0;i<jsonArray.length();i++){

								JSONObject obj=jsonArray.getJSONObject(i);
								
								// All ten keys are read with getString, so one missing key throws
								// and ends the parse in the catch before the table is redrawn.
								String username=CommonUtils.sanitizeString(obj.getString("username"));
								String orderid=CommonUtils.sanitizeString(obj.getString("dealer_order_id"));
								String dealerid=CommonUtils.sanitizeString(obj.getString("r_user_dealer_id"));
								String amount=CommonUtils.sanitizeString(obj.getString("total_price"));
								String receiptImage=CommonUtils.sanitizeString(obj.getString("receipt_image"));
								String remark=CommonUtils.sanitizeString(obj.getString("order_remark"));
								String datetime=CommonUtils.sanitizeString(obj.getString("order_datetime"));
								String orderStatus=CommonUtils.sanitizeString(obj.getString("order_status"));
								String note=CommonUtils.sanitizeString(obj.getString("order_note"));
								String mode=CommonUtils.sanitizeString(obj.getString("delivery_type"));
								
								// Delivery codes become labels: "0" gives "Self Collection" and
								// "1" gives "Courier Delivery". Any other text is kept as it is,
								// e.g. "2" shows as 2.
								if(mode.equalsIgnoreCase("0")){
									mode="Self Collection";
								}
								else if(mode.equalsIgnoreCase("1")){
									
									mode="Courier Delivery";
								}

								// CustomerDetails fields carry order data. Phone holds the
								// username, name the order id, email the dealer id, postcode the
								// total price, state the receipt image, country the remark,
								// national id the date and time, dob the status, address the note
								// and city the delivery label. The table reads them back through
								// the matching getters.
								CustomerDetails customerDetails = new CustomerDetails();
								customerDetails.setCustomerPhone(username);
								customerDetails.setCustomerName(orderid);
								customerDetails.setCustomerEmail(dealerid);
								
								customerDetails.setPostcode(amount);
								customerDetails.setState(receiptImage);
								customerDetails.setCountry(remark);

								
								customerDetails.setNationalId(datetime);
								customerDetails.setDob(orderStatus);

								customerDetails.setAddress(note);
								customerDetails.setCity(mode);
								orders.add(customerDetails);
							}
								
						}
						// Called whatever the status was, so a non-"1" status still clears the old
						// rows.
						populateOrdersTable(orders);

					} catch (Exception e) {

						// Parse errors are only printed: no toast is shown, the loader is already
						// hidden, and the table keeps its earlier content.
						e.printStackTrace();
					}

				} else {
					showToast("Error in Connection");

				}

			}

		});

		
	}

	/**
	 * Rebuilds the table from cdList: one header row, then one clickable row per order. The table
	 * is found through the activity, so this fragment's layout must be attached when the response
	 * arrives.
	 */
	public void populateOrdersTable(List<CustomerDetails> cdList){
			
			 TableLayout tableAgents = (TableLayout) getActivity().findViewById(R.id.table_orders);
			 // Dropping every row first keeps reloads from stacking headers.
			 tableAgents.removeAllViews();
			 
			    // Eight header cells. Their order must match the cells each row adds below.
			    TableRow rowHeader = new TableRow(getActivity());
			    TextView customerIdHeader = new TextView(getActivity());
			    customerIdHeader.setText("    Order ID      ");
			    customerIdHeader.setGravity(Gravity.CENTER);
			    customerIdHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerIdHeader);
			    
			    TextView customerNameHeader = new TextView(getActivity());
			    customerNameHeader.setText("   Username        ");
			    customerNameHeader.setGravity(Gravity.CENTER);
			    customerNameHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerNameHeader);
			    
			    TextView customerPhoneHeader = new TextView(getActivity());
			    customerPhoneHeader.setText("   Total Price    ");
			    customerPhoneHeader.setGravity(Gravity.CENTER);
			    customerPhoneHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerPhoneHeader);

			    
			    TextView customerRemarkHeader = new TextView(getActivity());
			    customerRemarkHeader.setText("   Order Remark    ");
			    customerRemarkHeader.setGravity(Gravity.CENTER);
			    customerRemarkHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerRemarkHeader);
			    
			    TextView customeraddress2Header = new TextView(getActivity());
			    customeraddress2Header.setText("      Order Note        ");
			    customeraddress2Header.setGravity(Gravity.CENTER);
			    customeraddress2Header.setTextColor(Color.WHITE);
			    rowHeader.addView(customeraddress2Header);
			    
			    
			    TextView customerPostcodeHeader = new TextView(getActivity());
			    customerPostcodeHeader.setText("   Delivery Type    ");
			    customerPostcodeHeader.setGravity(Gravity.CENTER);
			    customerPostcodeHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerPostcodeHeader);


			    TextView customerRimageHeader = new TextView(getActivity());
			    customerRimageHeader.setText("   DateTime    ");
			    customerRimageHeader.setGravity(Gravity.CENTER);
			    customerRimageHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerRimageHeader);


			    TextView customerOrderStatusHeader = new TextView(getActivity());
			    customerOrderStatusHeader.setText("   OrderStatus  ");
			    customerOrderStatusHeader.setGravity(Gravity.CENTER);
			    customerOrderStatusHeader.setTextColor(Color.WHITE);
			    rowHeader.addView(customerOrderStatusHeader);
			    rowHeader.setBackgroundColor(Color.BLACK);
			    tableAgents.addView(rowHeader);
			    
			 for (int i = 0; i < cdList.size(); i++) {
				 // Final so the click handler below can capture this row's entry.
				 final CustomerDetails cd=cdList.get(i);
			     TableRow row = new TableRow(getActivity());
			     // Each row spans the table's width and gets a 10 pixel margin above and below.
			     TableLayout.LayoutParams params = new TableLayout.LayoutParams(
			         TableLayout.LayoutParams.FILL_PARENT,
			         TableLayout.LayoutParams.WRAP_CONTENT);
			     params.setMargins(0, 10, 0, 10);
			     row.setLayoutParams(params);
			     row.setBackgroundResource(R.drawable.button_row_selector);
			     
			     row.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							
							 // The order id kept in the name slot must parse as an int, or the tap
							 // throws NumberFormatException. It becomes OrderDetailsFragment's
							 // first argument, which is sent as order_id.
							 host.pushFragment(OrderDetailsFragment.newInstance(Integer.parseInt(cd.getCustomerName())), false);
							
						}
					});
			     
			     TextView customerId = new TextView(getActivity());
			     // Order ID column, read from the name slot.
			     customerId.setText("    "+cd.getCustomerName() + " ");
			     customerId.setTextColor(Color.BLACK);
			     customerId.setGravity(Gravity.LEFT);
			     row.addView(customerId);
			     
			     TextView customerName = new TextView(getActivity());
			     // Username, read from the phone slot.
			     customerName.setText("   "+cd.getCustomerPhone() + "  ");
			     customerName.setTextColor(Color.BLACK);
			     customerName.setGravity(Gravity.LEFT);
			     row.addView(customerName);
			     
			     TextView customerPhone = new TextView(getActivity());
			     // Total price, read from the postcode slot.
			     customerPhone.setText("         "+cd.getPostcode() + "            ");
			     customerPhone.setTextColor(Color.BLACK);
			     customerPhone.setGravity(Gravity.RIGHT);
			     row.addView(customerPhone);
			     

			     
			     TextView customertownname = new TextView(getActivity());
			     // Order remark, read from the country slot.
			     customertownname.setText(" "+cd.getCountry() + " ");
			     customertownname.setTextColor(Color.BLACK);
			     customertownname.setGravity(Gravity.LEFT);
			     row.addView(customertownname);
			     
			     
			     TextView customeraddress2Name = new TextView(getActivity());
			     customeraddress2Header.setText("      Order Note        ");
			     // Order note, read from the address slot.
			     customeraddress2Name.setText("      "+cd.getAddress() + "        ");
			     customeraddress2Name.setTextColor(Color.BLACK);
			     customeraddress2Name.setGravity(Gravity.LEFT);
			     row.addView(customeraddress2Name);
			     
			     
			     TextView customerPostcode = new TextView(getActivity());
			     // Delivery label set during parsing, read from the city slot.
			     customerPostcode.setText("    "+cd.getCity() + "      ");
			     customerPostcode.setTextColor(Color.BLACK);
			     customerPostcode.setGravity(Gravity.RIGHT);
			     row.addView(customerPostcode);


			     TextView customerRimage = new TextView(getActivity());
			     // Date and time from the national id slot; the status cell below reads the dob
			     // slot.
			     customerRimage.setText(" "+cd.getNationalId() + " ");
			     customerRimage.setTextColor(Color.BLACK);
			     customerRimage.setGravity(Gravity.LEFT);
			     row.addView(customerRimage);


			     TextView customerOrderStatus = new TextView(getActivity());
			     customerOrderStatus.setText(" "+cd.getDob() + " ");
			     customerOrderStatus.setTextColor(Color.BLACK);
			     customerOrderStatus.setGravity(Gravity.RIGHT);
			     row.addView(customerOrderStatus);


			   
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
