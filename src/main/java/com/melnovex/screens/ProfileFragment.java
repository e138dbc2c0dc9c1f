/*
 * Shows and edits the signed-in member's profile, switching between a read-only summary panel and
 * an edit form in the same layout. After the view is created, it requests an access token, fetches
 * the member record from the server, copies the first result into a MemberDetails draft and pushes
 * that draft into both the form and the summary labels. The edit button unlocks only the contact,
 * address, birth date, gender, state and race controls. Submit requests a fresh token, reads the
 * whole form back into a new MemberDetails, posts the editable subset and reloads the profile on
 * success. Both requests log their parameters and outcome through RemoteApi.sendLog.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.BaseFragment;
import com.melnovex.Defaults;
import com.melnovex.R;
import com.melnovex.api.RemoteApi;
import com.melnovex.api.SimpleListener;
import com.melnovex.model.MemberDetails;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in onCreateView as the click handler for the cancel, edit and submit buttons, so
 * onClick dispatches on the view id.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Assigned in onCreateView and read in both token callbacks and in sendUpdate for the member id,
   * so it must be set before loadCurrentMember or submitUpdate runs.
   */
  private SessionPrefs session;

  /**
   * The edit form and the read-only panel are toggled together, so normally one is GONE while the
   * other is VISIBLE.
   */
  LinearLayout layoutEdit;
  RelativeLayout layoutView;

  TextView viewFullName;
  TextView viewLocation;
  TextView viewIc;
  TextView viewSimSn;
  TextView viewReferralId;
  TextView viewSimPuk;
  TextView viewFullAddress;
  TextView viewIncentive;

  private AppCompatEditText icInput;
  private AppCompatSpinner icTypeSpinner;

  private AppCompatEditText referralInput;

  private AppCompatEditText emailInput;

  private AppCompatEditText simSnInput;

  private AppCompatEditText simPukInput;

  private AppCompatEditText firstNameInput;

  private AppCompatEditText lastNameInput;

  private AppCompatEditText fullNameInput;

  private AppCompatEditText dobInput;

  private AppCompatSpinner genderSpinner;

  private AppCompatEditText address1Input;

  private AppCompatEditText address2Input;

  private AppCompatEditText address3Input;

  private AppCompatEditText postcodeInput;

  private AppCompatEditText cityInput;

  private AppCompatSpinner statesSpinner;

  private AppCompatSpinner countrySpinner;
  private AppCompatSpinner raceSpinner;

  /**
   * Replaced with a new instance at the start of every loadMember call and filled from the server
   * response before being passed to fillForm and showMember.
   */
  private MemberDetails memberDraft;

  public static ProfileFragment newInstance(Object... args) {
    ProfileFragment fragment = new ProfileFragment();

    return fragment;
  }


  /**
   * Posts the edited profile and, on a reported success, switches back to the summary and reloads
   * from the server, so the labels show stored values rather than form text.
   */
  private void sendUpdate(){

    // The form is read before the request starts, so later edits made while the request is pending
    // are not included.
    final MemberDetails data = getMemberDetails();

    showLoading("Loading.....");

    final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
    params.put("access_token", Defaults.accessToken);
    // The member system code depends on the brand: "Excel" or "EXCEL" gives "TE", and any other
    // brand gives "TP".
    params.put("mem_sys", (AppState.brand.equalsIgnoreCase("excel")) ? "TE" :"TP");
    params.put("mem_id", session.getMemberId());

    // Only address, email, gender, birth date and race are sent, which matches the controls
    // enterEditMode enables; IC, names, SIM fields and country stay as stored on the server.
    params.put("add_1", data.getAddress1());
    params.put("add_2", data.getAddress2());
    params.put("add_3", data.getAddress3());
    params.put("add_code", data.getPostcode());
    params.put("add_city", data.getCity());
    params.put("add_state", data.getState());
    params.put("email", data.getEmail());
    params.put("gender", data.getGender());
    params.put("dob", data.getDateOfBirth());
    params.put("race", data.getRace());

    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
    // The timeout is in milliseconds, so 60000 waits up to 60 seconds.
    client.setTimeout(60000);
    client.post(getActivity(), com.melnovex.util.ServerUrl.of("https://203.0.113.10/TEDMS/temobile/member_update.php"), params, new com.loopj.android.http.JsonHttpResponseHandler() {

      // JsonHttpResponseHandler picks the failure overload by how the error body parses (JSON
      // array, plain string or JSON object); all three log "Failed", hide the loading indicator
      // and show the same alert.
      @Override
      public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] strings, Throwable throwable, final JSONArray array) {
        RemoteApi.sendLog("Member Update", "https://203.0.113.10/TEDMS/temobile/member_update.php", params.toString(), "Failed");
        hideLoading();

        CommonUtils.showAlert(getActivity(), "Alert", "Please check your internet conection and try again later...");
      }

      @Override
      public void onFailure(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final String responseString, final Throwable throwable) {
        RemoteApi.sendLog("Member Update", "https://203.0.113.10/TEDMS/temobile/member_update.php", params.toString(), "Failed");
        hideLoading();

        CommonUtils.showAlert(getActivity(),"Alert", "Please check your internet conection and try again later...");
      }

      @Override
      public void onFailure(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final Throwable throwable, final JSONObject object) {
        RemoteApi.sendLog("Member Update", "https://203.0.113.10/TEDMS/temobile/member_update.php", params.toString(), "Failed");
        hideLoading();

        CommonUtils.showAlert(getActivity(),"Alert", "Please check your internet conection and try again later...");
      }

      @Override
      public void onSuccess(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final JSONObject object) {
        hideLoading();

        // A non-200 code or a missing JSON body is treated as a connection problem, and in that
        // case nothing is logged.
        if (statusCode != 200 || object == null) {
          CommonUtils.showAlert(getActivity(),"Alert", "Please check your internet conection and try again later...");
          return;
        } else {
          RemoteApi.sendLog("Member Update", "https://203.0.113.10/TEDMS/temobile/member_update.php", params.toString(), object.toString());
        }

        try {

          final String status = CommonUtils.sanitizeString(object.getString("status"));

          // A status other than "success" or "failed" falls through both branches and the user
          // sees no message.
          if (status.equals("success")) {
            layoutEdit.setVisibility(View.GONE);
            layoutView.setVisibility(View.VISIBLE);
            CommonUtils.showAlert(getActivity(),"Alert", "Updated Successfully");

            loadCurrentMember();

          } else if (status.equals("failed")) {
            // The error text is expected in the first object of the "data" array; if that array or
            // key is missing, the resulting exception lands in the catch below.
            final String errorDescription = CommonUtils.sanitizeString(object.getJSONArray("data").getJSONObject(0).getString("err_desc"));
            CommonUtils.showAlert(getActivity(),"Alert", errorDescription);
          }

        } catch (final Exception error) {
          // Any JSON exception is logged with the full response body, so the server reply can be
          // inspected.
          RemoteApi.sendLog("Member Update", "https://203.0.113.10/TEDMS/temobile/member_update.php", params.toString(), object.toString());
          CommonUtils.showAlert(getActivity(),"Alert", "Error in Parsing Data");
        }
      }
    });

  }

  /**
   * Fills the read-only labels from the given details, prefixing each with its caption and joining
   * names and address parts with fixed separators.
   */
  public void showMember(MemberDetails data) {

    data.getCountryCode().equalsIgnoreCase("121");
    String fullName= data.getFirstName() + " " + data.getLastName();
    // The location always ends with ",Malaysia"; for example, city "Ipoh" gives "Ipoh,Malaysia".
    String location = (data.getCity() +","+"Malaysia");

    viewFullName.setText(fullName);
    viewLocation.setText(location);
    viewIc.setText("IC : "+ data.getIcNumber());
    viewSimSn.setText("SIM SN : "+ data.getSimSerial());
    viewReferralId.setText("Referrer's ID : "+ data.getReferralId());
    viewSimPuk.setText("SIM PUK : "+ data.getSimPuk());
    viewIncentive.setText("Previous Month Incentive : "+ CommonUtils.formatAmount(data.getBalance()));
    // Lays the address over three lines: address1,address2 / address3,postcode,city /
    // state,Malaysia.
    viewFullAddress.setText(data.getAddress1()+","+ data.getAddress2()+"\n"+data.getAddress3()+","+ data.getPostcode()+","+ data.getCity()+"\n"+data.getState()+","+"Malaysia");

  }

  /**
   * Copies the given details into the edit form, mapping server codes to the labels the spinners
   * hold before each index lookup.
   */
  public void fillForm(MemberDetails data) {

    icInput.setText(data.getIcNumber());
    String icType = data.getIdType();

      // Converts the server's ID type to the spinner's label: "PASSPORT" becomes "PASS" and
      // "POLIST" becomes "POLI"; any other value is looked up unchanged.
      if(icType.equalsIgnoreCase("PASSPORT"))
          icType = "PASS";
      else if (icType.equalsIgnoreCase("POLIST"))
          icType = "POLI";

    int index = CommonUtils.getSpinnerIndex(icTypeSpinner, icType);
    icTypeSpinner.setSelection(index);

    referralInput.setText(data.getReferralId());
    simSnInput.setText(data.getSimSerial());
    simPukInput.setText(data.getSimPuk());

    firstNameInput.setText(data.getFirstName());
    lastNameInput.setText(data.getLastName());
    // Setting the first and last name already fires the watchers from onCreateView, which rebuild
    // the full name; the full name is still stored on the data and set explicitly, so both agree,
    // for example "Ali" and "Hassan" give "Ali Hassan".
    data.setFullName(data.getFirstName()+ " "+ data.getLastName());
    fullNameInput.setText(data.getFullName());
    emailInput.setText(data.getEmail());
    dobInput.setText(data.getDateOfBirth());

    // Only "M" (in any case) maps to "MALE"; every other value, including an empty string, selects
    // "FEMALE".
    final String memberGender = (data.getGender().equalsIgnoreCase("M")) ? "MALE" : "FEMALE";
    index = CommonUtils.getSpinnerIndex(genderSpinner, memberGender);
    genderSpinner.setSelection(index);

    address1Input.setText(data.getAddress1());
    address2Input.setText(data.getAddress2());
    address3Input.setText(data.getAddress3());
    postcodeInput.setText(data.getPostcode());
    cityInput.setText(data.getCity());

    final String memberState    = data.getState();

    index = CommonUtils.getSpinnerIndex(statesSpinner, memberState);
    statesSpinner.setSelection(index);

    // country code 121 stands for Malaysia
    String memberCountry = data.getCountryCode();
    if (memberCountry.equalsIgnoreCase("121")) {
      memberCountry = "Malaysia";
    }

    // A code other than "121" is looked up in the country spinner as-is.
    index = CommonUtils.getSpinnerIndex(countrySpinner, memberCountry);
    countrySpinner.setSelection(index);

    // Race is stored as a short code and shown by its full name; getMemberDetails applies the
    // reverse conversion with toShortLanguageCode.
    final String memberRace = CommonUtils.toFullLanguageName(data.getRace());
    index = CommonUtils.getSpinnerIndex(raceSpinner, memberRace);
    raceSpinner.setSelection(index);

  }

  @Override
  public String getFragmentTag() {
    return ProfileFragment.class.getSimpleName();
  }

  /**
   * Fetches one member by id and, on success, fills both the form and the summary from the first
   * element of the response's "data" array.
   */
  public void loadMember(final  String memberId) {
    // A new draft is created before the request is sent, so a failed load leaves the UI showing
    // its earlier values.
    memberDraft = new MemberDetails();

    final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
    params.put("access_token", Defaults.accessToken);
    params.put("mem_sys", (AppState.brand.equalsIgnoreCase("excel")) ? "TE" :"TP");
    params.put("mem_id", memberId);


    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
    client.setTimeout(60000);
    client.post(getActivity(), com.melnovex.util.ServerUrl.of("https://203.0.113.10/TEDMS/temobile/get_member.php"), params, new com.loopj.android.http.JsonHttpResponseHandler(){

      @Override
      public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] strings, Throwable throwable, final JSONArray array){
        RemoteApi.sendLog("Get Member", "https://203.0.113.10/TEDMS/temobile/get_member.php", params.toString(), "Failed");
        hideLoading();

        showToast("Please check your internet conection and try again later...");
      }

      @Override
      public void onFailure(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final String responseString, final Throwable throwable) {
        RemoteApi.sendLog("Get Member", "https://203.0.113.10/TEDMS/temobile/get_member.php", params.toString(), "Failed");
        hideLoading();

        showToast("Please check your internet conection and try again later...");
      }

      @Override
      public void onFailure(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final Throwable throwable, final JSONObject object) {
        RemoteApi.sendLog("Get Member", "https://203.0.113.10/TEDMS/temobile/get_member.php", params.toString(), "Failed");
        hideLoading();

        showToast("Please check your internet conection and try again later...");
      }

      @Override
      public void onSuccess(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final JSONObject object) {
        hideLoading();

        // As in sendUpdate, a non-200 code or an empty body gives the generic connection message
        // without logging the response.
        if (statusCode != 200 || object == null) {
          showToast("Please check your internet conection and try again later...");
          return;
        } else {
          RemoteApi.sendLog("Get Member", "https://203.0.113.10/TEDMS/temobile/get_member.php", params.toString(), object.toString());
        }

        try {

          final String status = CommonUtils.sanitizeString(object.getString("status"));

          if (status.equals("success")) {

            // Only the first element of "data" is read; an empty array throws, which the catch
            // below reports as a toast.
            final JSONArray list = object.getJSONArray("data");

            final JSONObject data = list.getJSONObject(0);

            memberDraft.setCountry(CommonUtils.sanitizeString(data.getString("rankCode")));

            memberDraft.setReferralId(CommonUtils.sanitizeString(data.getString("ReferralID")));
            memberDraft.setFirstName(CommonUtils.sanitizeString(data.getString("firstName")));
            memberDraft.setLastName(CommonUtils.sanitizeString(data.getString("lastname")));
            memberDraft.setGender(CommonUtils.sanitizeString(data.getString("gender")));

            memberDraft.setIdType(CommonUtils.sanitizeString(data.getString("IDtype")));
            memberDraft.setIcNumber(CommonUtils.sanitizeString(data.getString("idvalue")));

            memberDraft.setRace(CommonUtils.sanitizeString(data.getString("race")));
            memberDraft.setDateOfBirth(CommonUtils.sanitizeString(data.getString("DOB")));

            memberDraft.setAddress1(CommonUtils.sanitizeString(data.getString("address1")));
            memberDraft.setAddress2(CommonUtils.sanitizeString(data.getString("address2")));
            memberDraft.setAddress3(CommonUtils.sanitizeString(data.getString("address3")));
            memberDraft.setPostcode(CommonUtils.sanitizeString(data.getString("addPostCode")));
            memberDraft.setCity(CommonUtils.sanitizeString(data.getString("addCity")));
            memberDraft.setState(CommonUtils.sanitizeString(data.getString("addState")));
            memberDraft.setEmail(CommonUtils.sanitizeString(data.getString("email")));

            memberDraft.setSimSerial(CommonUtils.sanitizeString(data.getString("SIMSerial")));
            memberDraft.setSimPuk(CommonUtils.sanitizeString(data.getString("SIMPUKNo")));


            // isNull is true both when the key is missing and when it holds JSON null, so either
            // case gives a balance of 0.0 instead of an exception from getDouble.
            if(!data.isNull("totalIncentive")){
              memberDraft.setBalance(CommonUtils.valueOrDefault(data.getDouble("totalIncentive"), 0.0));
            }else{
              memberDraft.setBalance(0.0);
            }

            // The form is filled before the summary, so the full name that fillForm sets on the
            // draft is already there when showMember runs.
            fillForm(memberDraft);

            showMember(memberDraft);

          } else {
            // Any status other than "success" is treated as an error and shows the err_desc of the
            // first "data" element.
            final JSONArray list = object.getJSONArray("data");
            final JSONObject data = list.getJSONObject(0);
            final String errorDescription = data.getString("err_desc");
            showToast(errorDescription);
          }

        } catch (final Exception error) {
          // The exception's own message is shown to the user as a toast, and the log records
          // "Exception Failed" instead of the response body.
          RemoteApi.sendLog("Get Member", "https://203.0.113.10/TEDMS/temobile/get_member.php", params.toString(), "Exception Failed");
          showToast(error.getMessage());
        }
      }
    });
  }

  /**
   * Builds a new MemberDetails from every form control, including the disabled ones, and
   * sendUpdate then picks the fields it sends.
   */
  public MemberDetails getMemberDetails() {
    final MemberDetails member = new MemberDetails();

    member.setIcNumber(icInput.getText().toString());
    // Each spinner read calls toString on its selected item, so a spinner with no selection throws
    // here.
    member.setIdType(icTypeSpinner.getSelectedItem().toString());

    member.setReferralId(referralInput.getText().toString());
    member.setSimSerial(simSnInput.getText().toString());
    member.setSimPuk(simPukInput.getText().toString());

    member.setFirstName(firstNameInput.getText().toString());
    member.setLastName(lastNameInput.getText().toString());
    member.setFullName(fullNameInput.getText().toString());
    member.setEmail(emailInput.getText().toString());
    member.setDateOfBirth(dobInput.getText().toString());


    final String memberGender = genderSpinner.getSelectedItem().toString();
    // Gender is reduced to its first letter, so "MALE" becomes "M" and "FEMALE" becomes "F", which
    // matches what fillForm expects on the next load.
    member.setGender(String.valueOf(memberGender.charAt(0)));

    member.setAddress1(address1Input.getText().toString());
    member.setAddress2(address2Input.getText().toString());
    member.setAddress3(address3Input.getText().toString());
    member.setPostcode(postcodeInput.getText().toString());

    member.setCity(cityInput.getText().toString());

    member.setState(statesSpinner.getSelectedItem().toString());

    final String memberRace = raceSpinner.getSelectedItem().toString();
    member.setRace(CommonUtils.toShortLanguageCode(memberRace));

    return member;
  }

  /**
   * Requests a token and then reloads the member whose id is in the session; it runs on view
   * creation and after each successful update.
   */
  public void loadCurrentMember() {
    // The session store is cleared before every token request.
    AppState.sessionStore.clear();
    RemoteApi.getAccessToken((BaseActivity)getActivity(), new SimpleListener() {
      @Override
      public void onPositive() {

        final String memberId = session.getMemberId();

        // An empty stored member id means no request is made and the screen keeps whatever it
        // shows.
        if (memberId.length() != 0) {
          loadMember(memberId);
        }
      }

      @Override
      public void onNegative() {
      }
    });
  }

  /**
   * Same token sequence as loadCurrentMember, but it ends in sendUpdate; if the token callback
   * reports failure, nothing happens.
   */
  public void submitUpdate() {
    AppState.sessionStore.clear();
    RemoteApi.getAccessToken((BaseActivity)getActivity(), new SimpleListener() {
      @Override
      public void onPositive() {
        final String memberId = session.getMemberId();

        if (memberId.length() != 0) {
          sendUpdate();
        }
      }

      @Override
      public void onNegative() {
      }
    });
  }

  /**
   * Locks identity, SIM, name and country controls and unlocks the rest; the enabled set matches
   * the parameters sendUpdate posts.
   */
  public void enterEditMode() {
    icInput.setEnabled(false);
    icTypeSpinner.setEnabled(false);
    referralInput.setEnabled(false);
    simSnInput.setEnabled(false);
    simPukInput.setEnabled(false);
    firstNameInput.setEnabled(false);
    lastNameInput.setEnabled(false);
    fullNameInput.setEnabled(false);
    emailInput.setEnabled(true);
    dobInput.setEnabled(true);
    genderSpinner.setEnabled(true);
    address1Input.setEnabled(true);
    address2Input.setEnabled(true);
    address3Input.setEnabled(true);
    postcodeInput.setEnabled(true);
    cityInput.setEnabled(true);
    statesSpinner.setEnabled(true);
    // Country stays disabled because sendUpdate does not send a country.
    countrySpinner.setEnabled(false);
    raceSpinner.setEnabled(true);
  }

  @Override
  public void onClick(final View view) {
    switch(view.getId()){
      // Cancel only swaps the panels and does not reset the form, so unsent edits remain and would
      // go out with a later submit.
      case R.id.btn_cancel:
        layoutEdit.setVisibility(View.GONE);
        layoutView.setVisibility(View.VISIBLE);
        break;
      // Edit mode is re-applied on every press before the form is shown.
      case R.id.btn_edit:
        enterEditMode();
        layoutView.setVisibility(View.GONE);
        layoutEdit.setVisibility(View.VISIBLE);
        break;
      // Submit leaves the form visible; sendUpdate swaps back to the summary only when the server
      // reports success.
      case R.id.btn_submit:
        submitUpdate();
        break;
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle bundle) {

    // When host is null, the view returned by the base class is used and none of this fragment's
    // views or the session are set up.
    final View pauseView = super.onCreateView(inflater, group, bundle);

    if (host == null) return pauseView;

    final View view = inflater.inflate(R.layout.fragment_profile, group, false);

    // The session must be set here, before onViewCreated calls loadCurrentMember, whose callback
    // reads the member id from it.
    session = SessionPrefs.getInstance(getActivity());

    layoutEdit = (LinearLayout)view.findViewById(R.id.layout_first);
    layoutView = (RelativeLayout)view.findViewById(R.id.layout_profile_view);

    view.findViewById(R.id.btn_submit).setOnClickListener(this);
    view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    view.findViewById(R.id.btn_edit).setOnClickListener(this);

    icInput = (AppCompatEditText)view.findViewById(R.id.txt_member_ic);
    icTypeSpinner = (AppCompatSpinner) view.findViewById(R.id.sp_member_ic_type);

    referralInput = (AppCompatEditText)view.findViewById(R.id.txt_referral_id);

    emailInput = (AppCompatEditText)view.findViewById(R.id.txt_email_id);

    simSnInput = (AppCompatEditText)view.findViewById(R.id.txt_sim_sn);

    simPukInput = (AppCompatEditText)view.findViewById(R.id.txt_sim_puk);

    firstNameInput = (AppCompatEditText)view.findViewById(R.id.txt_firstName);

    lastNameInput = (AppCompatEditText)view.findViewById(R.id.txt_lastName);

    fullNameInput = (AppCompatEditText)view.findViewById(R.id.txt_fullName);

    // Keeps the full name in step with the first name as it is typed; the last name field is
    // already bound above, so the watcher can read it.
    firstNameInput.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        fullNameInput.setText(s + " "+lastNameInput.getText().toString());
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {}

      public void afterTextChanged(Editable s) {}

    });

    // Mirrors the first-name watcher, so typing "Hassan" after "Ali" shows "Ali Hassan".
    lastNameInput.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        fullNameInput.setText(firstNameInput.getText() + " "+ s);
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {}

      public void afterTextChanged(Editable s) {}

    });

    dobInput = (AppCompatEditText)view.findViewById(R.id.txt_dateofbirth);

    address1Input = (AppCompatEditText)view.findViewById(R.id.txt_address1);

    address2Input = (AppCompatEditText)view.findViewById(R.id.txt_address2);

    address3Input = (AppCompatEditText)view.findViewById(R.id.txt_address3);

    postcodeInput = (AppCompatEditText)view.findViewById(R.id.txt_postcode);

    cityInput = (AppCompatEditText)view.findViewById(R.id.txt_city);

    statesSpinner = (AppCompatSpinner) view.findViewById(R.id.sp_states);

    genderSpinner = (AppCompatSpinner) view.findViewById(R.id.sp_gender);

    countrySpinner = (AppCompatSpinner)view.findViewById(R.id.sp_country);

    raceSpinner = (AppCompatSpinner)view.findViewById(R.id.sp_nation);

    viewFullName = (TextView)view.findViewById(R.id.txt_view_fullname);
    viewLocation = (TextView)view.findViewById(R.id.txt_view_location);
    viewIc = (TextView)view.findViewById(R.id.txt_view_ic);
    viewSimSn = (TextView)view.findViewById(R.id.txt_view_simsn);
    viewReferralId = (TextView)view.findViewById(R.id.txt_view_referalid);
    viewSimPuk = (TextView)view.findViewById(R.id.txt_view_simpuk);
    viewFullAddress = (TextView)view.findViewById(R.id.txt_view_fulladdress);
    viewIncentive = (TextView)view.findViewById(R.id.txt_view_incentives);

    return view;
  }

  /**
   * Loads the profile only after onCreateView has bound every view that the response handlers
   * write into.
   */
  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    loadCurrentMember();


  }
}
