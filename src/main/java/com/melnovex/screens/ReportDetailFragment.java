/*
 * Fetches up to fifteen recent sale and recharge transactions through a SOAP request when the view
 * is created, shows them as a native table, and can email the same list as an HTML table.
 * onCreateView wires the email button and calls fetchReport, which builds the envelope from
 * session values and runs a SoapTask with this fragment as the callback. onResult parses the reply
 * into the transactions field and posts showTable. emailReport reads that same field, so it has
 * rows to send only after a fetch has succeeded. The request's URL, action and body are kept in
 * fields so onResult can log them together with the response.
 */
package com.melnovex.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.api.JsonListener;
import com.melnovex.api.RemoteApi;
import com.melnovex.model.TransactionRecord;
import com.melnovex.model.TopupResult;
import com.melnovex.net.SoapCallback;
import com.melnovex.net.SoapTask;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.SessionPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailFragment extends BaseFragment implements View.OnClickListener ,SoapCallback {

	/**
	 * Stays null until onResult parses a successful reply. emailReport and buildHtmlTable both
	 * treat null the same as an empty list.
	 */
	ArrayList<TransactionRecord> transactions = null;
	/**
	 * These three fields are written by fetchReport and read back by onResult for
	 * RemoteApi.sendLog, so they always describe the last request that was sent.
	 */
	private String  SOAP_URL = "";
	private String  SOAP_BODY = "";
	private String SOAP_ACTION = "";

    /**
     * Any arguments are ignored. The fragment gathers everything it needs from session preferences
     * once its view is created.
     */
    public static ReportDetailFragment newInstance(Object... args){
        ReportDetailFragment fragment = new ReportDetailFragment();
        return fragment;
    }

    @Override
    public String getFragmentTag(){
        return ReportDetailFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Without a host the base view is returned as is, so no table is inflated and no request
        // is started.
        if (host == null) {
            return root;
        }

        View view =  inflater.inflate(R.layout.fragment_reportdetail_table, container, false);

        view.findViewById(R.id.btn_email).setOnClickListener(this);
      
        // The request runs every time the view is created, so a recreated view fetches the report
        // again rather than reusing old rows.
        fetchReport();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_email:
                emailReport();
                break;
        }
    }

    
    
private void emailReport()
{
	// Both conditions must hold before sending: a non-empty stored email id and a non-empty
	// transaction list. The email check comes first, so a user with no address sees that message
	// even when there are no rows.
	String emailId = SessionPrefs.getInstance(getActivity()).getEmailId();
	
	// The HTML is built before the checks. This is harmless before a fetch finishes, because
	// buildHtmlTable returns an empty string for a null or empty list.
	String htmlstr=buildHtmlTable(transactions);
	
	if(emailId.length()!=0)
	{
		// Send Mail
		
		if(transactions != null && transactions.size()!=0)
		{
			sendEmail(emailId,htmlstr);
		}
		else
		{
			showToast("No Transactions Found");	
		}
	}
	else
	{
		showToast("No Email Id Found");
	}
}
    
    
    
    /**
     * Builds one header row followed by one row per record, with the eight columns in the same
     * order as showTable. Every cell value passes through htmlText. For example, two records
     * produce three tr rows inside a single table.
     */
    private String buildHtmlTable(ArrayList<TransactionRecord> transaction)
    {
    	if(transaction==null || transaction.size()<=0) return "";
    	StringBuilder sb=new StringBuilder();
    	sb.append("<html>");
    	sb.append("<head>");
    	// The inline CSS collapses the borders, so neighbouring cells share one 1px black line
    	// instead of drawing double borders.
    	sb.append("<style>\n" +
    			"table, th, td {\n" +
    			"    border: 1px solid black;\n" +
    			"    border-collapse: collapse;\n" +
    			"}\n" +
    			"</style>");
    	sb.append("</head>");
    	sb.append("<body>");
    	
    	sb.append("<table style=\"width:100%\">");
    	sb.append("<tr>");
    	sb.append("<th>Ref Id</th>");
    	sb.append("<th> TransType </th>");
    	sb.append("<th>     Result Description    </th>");
    	sb.append("<th>Mobile/Account No</th>");
    	sb.append("<th>Supplier</th>");
    	sb.append("<th> System Date </th>");
    	sb.append("<th> Value </th>");
    	sb.append("<th> Refund Status </th>");
    	sb.append("</tr>");
    	
    	
    	for (int i = 0; i < transaction.size(); i++) {
    		TransactionRecord record = transaction.get(i);
    	
    		sb.append("<tr>");
    		sb.append("<td>"+htmlText(record.getReference())+"</td>");
    		sb.append("<td>"+htmlText(record.getTransTypeCode())+"</td>");
    		sb.append("<td>"+htmlText(record.getResultDescription())+"</td>");
    		sb.append("<td>"+htmlText(record.getMsisdn())+"</td>");
    		sb.append("<td>"+htmlText(record.getProductDescription())+"</td>");
    		sb.append("<td>"+htmlText(record.getSystemTimestamp())+"</td>");
    		sb.append("<td>"+htmlText(record.getValue())+"</td>");
    		sb.append("<td>"+htmlText(record.getRefundStatus())+"</td>");
    		sb.append("</tr>");
    	}
    	sb.append("</table>");
    	sb.append("</body>");
    	sb.append("</html>");
    	return sb.toString();
    }

    /**
     * String.valueOf turns a null field into the text "null" instead of throwing. htmlEncode then
     * escapes markup characters, so "A&B" becomes "A&amp;B" and a value cannot break the table
     * structure.
     */
    private static String htmlText(Object value)
    {
    	return TextUtils.htmlEncode(String.valueOf(value));
    }
    
    
	/**
	 * Builds a SOAP 1.2 envelope. It carries the session token for authentication and the member
	 * id as the terminal id, and asks for at most 15 records of types "Sale:Rech", including
	 * sub-agents. Values are placed into the XML by plain string concatenation.
	 */
	private void fetchReport()
	{
	    	SessionPrefs Prefs = SessionPrefs.getInstance(getActivity());
			String SessionToken = Prefs.getSessionToken();
			String MemberId = Prefs.getMemberId();
	    	String timeStamp = CommonUtils.getCurrentTimestamp();
			String datemonth = CommonUtils.getShortTimestamp();
			// The short timestamp doubles as the agent transaction id, while the full timestamp
			// goes into agentTimeStamp.
			String agentTransactionId=datemonth;
			String agentVersion="scp-1.4.22.0_S993";
			String agentTerminalId=MemberId;
			String agentTimeStamp=timeStamp;
			String languageCode="en";
			String includeSubAgents="true";
			String maxRecords ="15";
			String transTypesFilter ="Sale:Rech";
	    	
			SOAP_URL = "https://reports.example:9047/reports?wsdl";
			SOAP_ACTION = "http://soap.api.novatti.com/cws/service/TransactionInfo";
			
			SOAP_BODY =
					"<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:typ=\"http://soap.api.novatti.com/types\">\n" +
							"  <soap:Header/>\n" +
							"  <soap:Body>\n" +
							"    <typ:SoapTransactionInfoRequest>\n" +
							"      <header>\n" +
							"        <authentication>\n" +
							"          <sessionToken>"+ SessionToken+"</sessionToken>\n" +
							"        </authentication>\n" +
							"        <agentVersion>" +agentVersion+"</agentVersion>\n" +
							"        <agentTransactionId>"+agentTransactionId+"</agentTransactionId>\n" +
							"        <agentTerminalId>"+agentTerminalId+"</agentTerminalId>\n" +
							"        <agentTimeStamp>"+agentTimeStamp+"</agentTimeStamp>\n" +
							"        <languageCode>"+languageCode+"</languageCode>\n" +
							"      </header>\n" +
							"     <maxRecords>"+maxRecords+"</maxRecords>\n" +
							"     <transTypesFilter>"+transTypesFilter+"</transTypesFilter>\n" +
							"      <includeSubAgents>"+includeSubAgents+"</includeSubAgents>\n"+
							"    </typ:SoapTransactionInfoRequest>\n" +
							"  </soap:Body>\n" +
							"</soap:Envelope>\n";
	    	
			// This fragment is passed as the SoapCallback, so the task delivers its outcome
			// through onResult.
			SoapTask task = new SoapTask(getActivity(), this, SOAP_URL, SOAP_ACTION, SOAP_BODY,true);
			task.execute();
			
			
	}
    
    @Override
    public void onResult(Object result)
    {
    	// The cast relies on SoapTask delivering a TopupResult. Its message holds the raw response
    	// text on the success path and the error text otherwise.
    	TopupResult res = (TopupResult)result;
		// There are three outcomes. A successful call whose parsed description is "Success" fills
		// the table. A successful call with any other description shows that description in an
		// alert. A failed call shows the raw message.
		if (res.isSuccess()) {
			final String parsedDescription= CommonUtils.parseResultDescription(res.getMessage());
			// Only successful calls are logged, and the log happens before the description is
			// checked.
			RemoteApi.sendLog(SOAP_ACTION, SOAP_URL, SOAP_BODY, res.getMessage());
			
			if (parsedDescription.equalsIgnoreCase("Success")) {
				transactions = CommonUtils.parseTransactions(res.getMessage());
				// A Handler created with no arguments binds to the looper of the thread running
				// onResult, so showTable runs later as a queued message rather than inline.
				Handler handler=new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showTable(transactions);
					}
				});
				// Returning here keeps the success path from reaching either alert below.
				return;
			}
			CommonUtils.showAlert(this.getActivity(),  "Alert", parsedDescription);
			return;
		}
		CommonUtils.showAlert(this.getActivity(), "Alert", res.getMessage());
	}
    
       
    /**
     * Finds the table in the activity's view tree, not the fragment's own view. It clears the
     * table, adds a black header row with white labels, then adds one row per record in the same
     * column order as the emailed HTML.
     */
    public void showTable(ArrayList<TransactionRecord> transactions) {
    	TableLayout tl = (TableLayout) this.getActivity().findViewById(R.id.table_main);
    	// Clearing first means a repeated fetch replaces the rows instead of appending a second
    	// header and duplicate records.
    	tl.removeAllViews();
    	
    	// Create a new row to be added.
		TableRow trh = new TableRow(this.getActivity());

		// Create a new textview
		TextView tr = new TextView(this.getActivity());

		tr.setText(" Ref Id "); // Set text
		tr.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tr); // add that textview to row

		// Create a new textview
		TextView tv1 = new TextView(this.getActivity());

		tv1.setText(" TransType "); // Set text
		tv1.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tv1); // add that textview to row
		
		TextView tv2 = new TextView(this.getActivity());
		
		// The padding spaces widen the header cells, because each TableLayout column takes the
		// width of its widest cell.
		tv2.setText("       Result Desc.               "); // Set text
		tv2.setTextColor(Color.WHITE); // set color of textview
		tv2.setGravity(Gravity.CENTER);
		trh.addView(tv2); // add that textview to row

		TextView tv3 = new TextView(this.getActivity());
		tv3.setText(" Mobile/Account No "); // Set text
		tv3.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tv3); // add that textview to row

		TextView tv4 = new TextView(this.getActivity());
		tv4.setText("           Supplier          "); // Set text
		tv4.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tv4); // add that textview to row
		
		TextView tv61 = new TextView(this.getActivity());
		tv61.setText("         System Date           "); // Set text
		tv61.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tv61); // add that textview to row
		
		TextView tv5 = new TextView(this.getActivity());
		tv5.setText("    Value   "); // Set text
		tv5.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tv5); // add that textview to row

		TextView tv7 = new TextView(this.getActivity());
		tv7.setText("  Refund Status  "); // Set text
		tv7.setTextColor(Color.WHITE); // set color of textview
		trh.addView(tv7); // add that textview to row

		trh.setBackgroundColor(Color.BLACK);
		// Add row to TableLayout.
		tl.addView(trh);

		// Rows follow list order. Values are joined to strings, so a null field is shown as
		// "null".
		for (int i = 0; i < transactions.size(); i++) {
			TransactionRecord record = transactions.get(i);

			// Create a new row to be added.
			TableRow tr1 = new TableRow(this.getActivity());
			// Create a new textview
			TextView name = new TextView(this.getActivity());
			name.setText(" " + record.getReference() + " ");
			name.setTextColor(Color.BLACK); // set color of textview
			name.setGravity(Gravity.CENTER);
			tr1.addView(name); // add that textview to row

			// Create a new textview
			TextView descr = new TextView(this.getActivity());
			descr.setText(" " + record.getTransTypeCode() + " ");
			descr.setTextColor(Color.BLACK); // set color of textview
			descr.setGravity(Gravity.CENTER);
			tr1.addView(descr); // add that textview to row

			// Create a new textview
			TextView type = new TextView(this.getActivity());
			type.setText(" " + record.getResultDescription() + " ");
			type.setTextColor(Color.BLACK); // set color of textview
			type.setGravity(Gravity.LEFT);
			tr1.addView(type); // add that textview to row

			// Create a new textview
			TextView qty = new TextView(this.getActivity());
			qty.setText(" " + record.getMsisdn() + " ");
			qty.setTextColor(Color.BLACK); // set color of textview

			qty.setGravity(Gravity.RIGHT);
			tr1.addView(qty); // add that textview to row

			TextView price1 = new TextView(this.getActivity());
			price1.setText("      " + record.getProductDescription() + " ");
			price1.setTextColor(Color.BLACK); // set color of textview

			price1.setGravity(Gravity.LEFT);
			tr1.addView(price1); // add that textview to row

						
			TextView price2 = new TextView(this.getActivity());
			price2.setText(" " + record.getSystemTimestamp() + " ");
			price2.setTextColor(Color.BLACK); // set color of textview

			price2.setGravity(Gravity.CENTER);
			tr1.addView(price2); // add that textview to row
			
			TextView price = new TextView(this.getActivity());
			price.setText(" " + record.getValue() + " ");
			price.setTextColor(Color.BLACK); // set color of textview

			price.setGravity(Gravity.RIGHT);
			tr1.addView(price); // add that textview to row

			TextView refSts = new TextView(this.getActivity());
			refSts.setText(" " + record.getRefundStatus() + " ");
			refSts.setTextColor(Color.BLACK); // set color of textview

			refSts.setGravity(Gravity.CENTER);
			tr1.addView(refSts); // add that textview to row

			// Add row to TableLayout.
			tl.addView(tr1);
		}
	}
    
    
    
    /**
     * Posts the address and the HTML body to the mail endpoint through RemoteApi. The reply's
     * status field is parsed as an integer: 1 means sent, and any other number shows the retry
     * toast.
     */
    public void sendEmail(String mailid,String mailcont){
        RequestParams params = new RequestParams();
        
        
        params.put("email_id",mailid);
        params.put("mail_content",mailcont);
         
        RemoteApi.sendRequest("Send Email", false, this, "https://203.0.113.10/TEDMS/send_transaction_history_email.php",  params, new JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // A missing status key throws a JSONException, which the catch below reports
                    // as a failed send.
                    int status = Integer.parseInt(CommonUtils.sanitizeString(response.getString("status")));
                    if(status==1){
                        showToast("Mail Sent Successfully");
                    }else{
                        showToast("Sending Mail Failed..!\nPlease try again");
                    }
                   
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Sending Mail Failed..!\nPlease try again");
                }
               
            }

            @Override
            public void onFailure() {}
        });
    }    
    
    
}
