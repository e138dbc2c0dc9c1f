/*
 * Loads the signed-in account's wallet payments with a GET request and shows them as a native
 * table of date, amount, receipt reference, bank and status. onViewCreated creates an empty list
 * and calls loadTransactions. loadTransactions clears that list, builds a query from the account's
 * parameters plus its phone, and, when the reply code is "0", turns each result object into a
 * WalletPayment before calling showTable. showTable rebuilds the TableLayout from a header row and
 * one row per payment.
 */
package com.melnovex.screens;

import cz.msebera.android.httpclient.Header;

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
import com.melnovex.model.WalletPayment;
import com.melnovex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionReportFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until onViewCreated creates the list, and loadTransactions calls clear on it, so the
     * load must run after that point.
     */
    List<WalletPayment> transactions=null;
    
    public static TransactionReportFragment newInstance(Object... args){
    	TransactionReportFragment fragment = new TransactionReportFragment();
        return fragment;
    }

    @Override
    public String getFragmentTag(){
        return TransactionReportFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (host == null) {
            return root;
        }

        // No listeners are wired here. The table is found later through the activity once the data
        // arrives.
        View view =  inflater.inflate(R.layout.fragment_transaction_report, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // A fresh list is created each time the view is created, before loading starts.
        transactions = new ArrayList<WalletPayment>();
        loadTransactions();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    
    private void loadTransactions(){
        // Clearing first keeps entries from an earlier load from mixing with the new reply.
        transactions.clear();
        showLoading("Loading.....");
        // The account's own query parameters are extended with the phone. RequestParams.toString
        // renders them as a URL-encoded query that is appended after "wallet/get.php?" on the
        // brand's base URL, for example phone=123 joined with the account fields by "&".
        RequestParams params = AppState.account.toQueryParams();
        params.put("phone", AppState.account.mobile);
        String url=  CommonUtils.getApiBaseUrl(AppState.brand) + "wallet/get.php?" + params.toString();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {   
                hideLoading();
            
                if (statusCode == 200 && response != null) {
                    try {
                        String code=CommonUtils.sanitizeString(response.getString("code"));
                        // Only code "0" counts as success. Any other code leaves the table
                        // unchanged and shows no message.
                        if(code.equals("0"))
                        {       
                            JSONArray jsonarray = response.getJSONArray("result");
                            for (int i = 0; i<jsonarray.length(); i++) {

                            	JSONObject result =  jsonarray.getJSONObject(i);
                           	 
                            	// getString throws if any of the ten keys is missing, which ends
                            	// the parse with "Error in Parsing". Payments added before that
                            	// point stay in the list, but the table is not redrawn.
                            	String id=CommonUtils.sanitizeString(result.getString("id"));
        						String user=CommonUtils.sanitizeString(result.getString("user"));
        						String phone=CommonUtils.sanitizeString(result.getString("phone"));
        						String amount=CommonUtils.sanitizeString(result.getString("amount"));
        						
        						String payref=CommonUtils.sanitizeString(result.getString("receiptreference"));
        						String bank=CommonUtils.sanitizeString(result.getString("bank"));
        						String picture=CommonUtils.sanitizeString(result.getString("picture"));
        						
        						String datetime=CommonUtils.sanitizeString(result.getString("datetime"));
        						String status=CommonUtils.sanitizeString(result.getString("status"));
        						String remark=CommonUtils.sanitizeString(result.getString("remark"));
        						
        						// The constructor's argument order differs from the order in which
        						// the fields are read (id, phone, payref, remark, status, user,
        						// picture, amount, bank, datetime), so any change must follow
        						// WalletPayment's parameter order.
        						WalletPayment payment = new WalletPayment(  id, phone, payref, remark, status,
        								user,  picture, amount, bank, datetime);   
        						
        						transactions.add(payment);
        				  	}
        				  	 // The table is drawn once, after every result has parsed.
        				  	 showTable(transactions);                
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showToast("Error in Parsing.....");
                    }
                } else{
                    showToast("Check your internet connection.....");
                }                               
            }
            
            // Both failure overloads, for text and for JSON error bodies, hide the loading
            // indicator and show the same connection toast.
            @Override
            public void onFailure(int statusCode, Header[] headers,String message,Throwable error) {
                hideLoading();
                showToast("Check your internet connection.....");
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse){
            	hideLoading();
                showToast("Check your internet connection.....");
            }
        });

    }
    
    /**
     * Finds the table in the activity's view tree and shows five of the parsed fields. Id, user,
     * phone, picture and remark are parsed but not displayed.
     */
    public void showTable(List<WalletPayment> paymentList) {
    	TableLayout tl = (TableLayout) this.getActivity().findViewById(R.id.table_main_transaction);
		 // Removing all views first means each load replaces both the header and the rows, instead
		 // of stacking them.
		 tl.removeAllViews();
		
		// Create a new row to be added.
		TableRow trh = new TableRow(this.getActivity());
		
		TextView tvdatetime = new TextView(this.getActivity());
		
		tvdatetime.setText("        DateTime         "); // Set text

		tvdatetime.setGravity(Gravity.CENTER);
		tvdatetime.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tvdatetime); // add that textview to row

		// Create a new textview
		TextView tvamount = new TextView(this.getActivity());

		tvamount.setText("     Amount   "); // Set text

		tvamount.setGravity(Gravity.CENTER);
		tvamount.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tvamount); // add that textview to row
		
		
		

		// Create a new textview
		TextView tvrefer = new TextView(this.getActivity());

		tvrefer.setText("       ReceiptReference        "); // Set text
		tvrefer.setGravity(Gravity.CENTER);
		tvrefer.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tvrefer); // add that textview to row
		
		
		
		TextView tvbank = new TextView(this.getActivity());
		
		tvbank.setText("      Bank       "); // Set text
		tvbank.setGravity(Gravity.CENTER);
		tvbank.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tvbank); // add that textview to row

		TextView tblstatus = new TextView(this.getActivity());
		
		tblstatus.setText("    Status    "); // Set text
		tblstatus.setGravity(Gravity.CENTER);
		tblstatus.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tblstatus); // add that textview to row
		
		
		trh.setBackgroundColor(Color.BLACK);
		// Add row to TableLayout.
		tl.addView(trh);	
		
		// Adds one row per payment in list order. Padding spaces and gravity line the cells up
		// under the header labels.
		for (int i = 0; i < paymentList.size(); i++) {
			WalletPayment payment = paymentList.get(i);
			// Create a new row to be added.
			TableRow tr1 = new TableRow(this.getActivity());

			// Create a new textview
			TextView tvpaymentdatetime = new TextView(this.getActivity());
			final String datetime=  payment.getDatetime();
			  
			tvpaymentdatetime.setText(" " + datetime + "  ");

			tvpaymentdatetime.setTextColor(Color.BLACK); // set color of textview
			tvpaymentdatetime.setGravity(Gravity.RIGHT);
			
			tr1.addView(tvpaymentdatetime); // add that textview to row

			// Create a new textview
			TextView tvamounts = new TextView(this.getActivity());

			tvamounts.setText("  "+payment.getAmount()+"  ");
			tvamounts.setTextColor(Color.BLACK); // set color of textview

			tvamounts.setGravity(Gravity.RIGHT);
			tr1.addView(tvamounts); // add that textview to row


			// Create a new textview
			TextView tvpayref = new TextView(this.getActivity());

			tvpayref.setText("        "+payment.getPayref()+"  ");
			tvpayref.setTextColor(Color.BLACK); // set color of textview

			tvpayref.setGravity(Gravity.LEFT);
			tr1.addView(tvpayref); // add that textview to row


			// Create a new textview
			TextView tvbankaccount = new TextView(this.getActivity());
			tvbankaccount.setText("  "+payment.getBank()+"  ");
			tvbankaccount.setTextColor(Color.BLACK); // set color of textview

			tvbankaccount.setGravity(Gravity.LEFT);
			tr1.addView(tvbankaccount); // add that textview to row


			// Create a new textview
			TextView tvpaymentstatus = new TextView(this.getActivity());
			tvpaymentstatus.setText(" "+payment.getStatus()+" ");
			tvpaymentstatus.setTextColor(Color.BLACK); // set color of textview

			tvpaymentstatus.setGravity(Gravity.LEFT);
			tr1.addView(tvpaymentstatus); // add that textview to row


			// Add row to TableLayout.
			tl.addView(tr1);
		}
    }
    
    
}
