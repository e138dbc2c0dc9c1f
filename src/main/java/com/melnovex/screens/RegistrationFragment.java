/*
 * Runs a member registration screen in three stages. The first stage takes an ID number, gets a
 * session id and access token from remote services, and asks for the member's details. If a record
 * comes back, the form is filled from it. Next the user picks an IC/passport image and a
 * signature, both named by the SIM serial. submitForm then checks the form and copies it into a
 * fresh MemberDetails. createSession gets a new session and token, UploadTask runs on a background
 * thread, and on success uploadMember registers the member and shows the result panel. The methods
 * share sessionId, icImagePath, signaturePath, memberData and the global AppState.newMember, so
 * the upload steps must follow submitForm.
 */
package com.melnovex.screens;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.BaseFragment;
import com.melnovex.CaptureSignatureActivity;
import com.melnovex.Defaults;
import com.melnovex.R;
import com.melnovex.api.JsonListener;
import com.melnovex.api.RemoteApi;
import com.melnovex.api.SimpleListener;
import com.melnovex.model.MemberDetails;
import com.melnovex.ui.PictureDialog;
import com.melnovex.ui.PictureDialogListener;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.FileUploader;
import com.melnovex.util.SeparatorWatcher;
import com.melnovex.util.SessionPrefs;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends BaseFragment implements View.OnClickListener,  PictureDialogListener {
    /**
     * firstLayout holds the form and thirdLayout the result panel. secondLayout stays hidden until
     * a member-check response is parsed. showRegisteredView swaps first for third, and
     * btn_register_more swaps them back.
     */
    LinearLayout firstLayout;
    LinearLayout secondLayout;
    LinearLayout thirdLayout;
    Button registerMoreButton;
    private AppCompatSpinner memberIcTypeSpinner;
    private AppCompatEditText memberIcEdit;
    private AppCompatEditText referralIdEdit;
    private AppCompatEditText emailEdit;

    private AppCompatEditText simSnEdit;
    private AppCompatEditText simPukEdit;
    private AppCompatEditText firstNameEdit;
    private AppCompatEditText lastNameEdit;
    private AppCompatEditText fullNameEdit;
    private AppCompatEditText dobEdit;

    private AppCompatEditText postcodeEdit;
    private AppCompatEditText cityEdit;
    private AppCompatSpinner genderSpinner;
    private AppCompatSpinner countrySpinner;
    private AppCompatSpinner stateSpinner;
    private AppCompatSpinner raceSpinner;

    private AppCompatEditText addressLine1Edit;
    private AppCompatEditText addressLine2;
    private AppCompatEditText addressLine3;

    private AppCompatCheckBox termsCheckBox;
    private TextView termsView;

    SessionPrefs deviceHelper;

    private TextView memberIdView;
    private TextView msisdnView;
    private TextView nameView;

    /**
     * An empty string means no image or signature yet. submitForm refuses to go on while either is
     * empty, and UploadTask reads both straight from these fields. onActivityResult may replace
     * icImagePath with the path of a compressed copy.
     */
    private String icImagePath = "";
    private String signaturePath = "";

    private ImageView passportImageView;
    private ImageView signatureImageView;

    /**
     * These codes route results in onActivityResult, so each must stay distinct. The storage
     * permission request uses the separate literal 105, written out both in checkStoragePermission
     * and in onRequestPermissionsResult.
     */
    private int passportRequestCode =1003;
    private int galleryRequestCode =1004;
    private int signatureRequestCode =1005;

    /**
     * Null until submitForm creates it. createSession, UploadTask and uploadMember all dereference
     * it, so they may only run after submitForm has passed its checks.
     */
    private MemberDetails memberData;
    /**
     * Runs parallel to the entries of countrySpinner. submitForm sends nationCodes[selected
     * position], for example "17" for position 2. fetchMemberDetails maps a returned code back to
     * its position, so the spinner's entry order and count must match this array.
     */
    private int[] nationCodes = {
            121, 176, 17, 139, 93, 94,34,239
    };

    /**
     * Matched case-insensitively against the returned mem_addstate to choose a stateSpinner
     * position, so the order must follow the spinner's entries. The matching loop has no break, so
     * when equal names occur, the later index is the one selected.
     */
    private String[] stateNames = {"Selangor","Kuala Lumpur","Sarawak","Johor","Penang","Sabah","Perak","Pahang",
            "Negeri Sembilan","Kedah","Malacca","Malacca","Terengganu","Kelantan","Perlis","Labuan"
    };

    /**
     * Used only to map a returned mem_race code back to a raceSpinner position. submitForm does
     * not use this array; it converts the spinner text with CommonUtils.toShortLanguageCode
     * instead.
     */
    private String[] raceNames = {"MAL","CHI","IND","OTH"
    };

    /**
     * Written by both checkMemberId and createSession; each call overwrites the last value. The
     * member check sends it as a request parameter, and createSession also copies it into
     * memberData.
     */
    private String sessionId ="";
    private AppCompatTextView idPrefixText;
    /**
     * The params are ignored; every call returns a new fragment with no arguments.
     */
    public static RegistrationFragment newInstance(Object... params) {
        RegistrationFragment instance = new RegistrationFragment();
        return instance;
    }

    @Override
    public String getFragmentTag() {
        return RegistrationFragment.class.getSimpleName();
    }

    @Override
    public void onViewClick() {

    }

    /**
     * Needs a non-empty ID number. It then chains three asynchronous steps: fetch a session id,
     * fetch an access token, then fetchMemberDetails. The failure and negative callbacks are
     * empty, so a network failure at any step ends the chain without a message.
     */
    private void checkMemberId(){
        if(TextUtils.isEmpty(memberIcEdit.getText().toString())){
            showToast("Please enter ID Number");
            return;
        }

        RemoteApi.fetchJson(this, "https://203.0.113.1/TEDMS/temobile/get_session.php", new JsonListener() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // A response with no status or session_id key throws JSONException, which
                    // lands in the catch and shows the same failure toast.
                    if(obj.getString("status").equalsIgnoreCase("success")){
                        sessionId = obj.getString("session_id");
                        if (sessionId.length()!=0) {
                            // The session store is emptied before the token request, so the token
                            // is fetched for the new session id.
                            AppState.sessionStore.clear();
                            // The cast requires the host activity to be a BaseActivity; any other
                            // host throws ClassCastException here.
                            RemoteApi.getAccessToken((BaseActivity) getActivity(), new SimpleListener() {
                                @Override
                                public void onPositive() {
                                    fetchMemberDetails();
                                }

                                @Override
                                public void onNegative() {

                                }
                            });

                        }else{
                          showToast("No Session id Found");
                        }

                    }else{
                        showToast("Failed to get Session id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Failed to get Session id");
                }
            }
        });

    }

    /**
     * Called from PictureDialog. The SIM serial is required because the image file is named from
     * it. The path is stored before the camera starts, so onActivityResult knows where the photo
     * was written.
     */
    @Override
    public void onCameraClick() {
        if(simSnEdit.getText().toString().length()!=0){
            File passportFile = CommonUtils.createNamedImageFile(simSnEdit.getText().toString());
            icImagePath = passportFile.getAbsolutePath();
            Uri photoURI ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.melnovex.provider",passportFile);
            } else{
                photoURI = Uri.fromFile(passportFile);
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Starting through the activity with this fragment keeps the result routed to this
            // fragment's onActivityResult.
            getActivity().startActivityFromFragment(RegistrationFragment.this,cameraIntent,passportRequestCode);
        }else{
            showToast("Please Enter Sim Serial");
        }

    }

    @Override
    public void onRemoveClick() {

    }

    @Override
    public void onGalleryClick() {
        openGallery();
    }

    /**
     * Resets the text fields, both paths, the terms box and the two placeholder images, and clears
     * the ids that showRegisteredView displays. Spinner selections, sessionId, memberData and the
     * visibility of secondLayout are left as they are.
     */
    private void clearForm(){
        AppState.newMember.msisdn = "";
        AppState.newMember.memberId = "";
        memberIcEdit.setText("");
        referralIdEdit.setText("");
        emailEdit.setText("");
        simSnEdit.setText("");
        simPukEdit.setText("");
        firstNameEdit.setText("");
        lastNameEdit.setText("");
        fullNameEdit.setText("");
        dobEdit.setText("");
        addressLine1Edit.setText("");
        addressLine2.setText("");
        addressLine3.setText("");
        postcodeEdit.setText("");
        cityEdit.setText("");
        icImagePath ="";
        signaturePath="";

        termsCheckBox.setChecked(false);
        passportImageView.setImageDrawable( ContextCompat.getDrawable(getActivity(),
                R.drawable.ic_capture_passport));
        signatureImageView.setImageDrawable( ContextCompat.getDrawable(getActivity(),
                R.drawable.ic_capture_sign));
    }

    /**
     * Sends the brand short code, the global access token set by getAccessToken, the ID number and
     * sessionId. Any parsed response makes secondLayout visible, whether or not the member exists.
     * Only a "success" status with a non-empty data array fills the form, and only from element 0.
     */
    private void fetchMemberDetails(){

        RequestParams params = new RequestParams();
        String sysCode = CommonUtils.getShortCode(AppState.brand);
        params.put("access_token", Defaults.accessToken);
        params.put("mem_sys",sysCode);
        params.put("mem_ic",memberIcEdit.getText().toString());
        params.put("session_id",sessionId);

        RemoteApi.sendRequest("Member Check", true, this, "https://203.0.113.89/TEDMS/temobile/check_member.php?", params, new JsonListener() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(JSONObject obj) {

                try {
                    String status = obj.getString("status");
                    secondLayout.setVisibility(View.VISIBLE);
                    if(status.equalsIgnoreCase("success")) {
                        JSONArray dataList = obj.getJSONArray("data");
                        if (dataList.length() != 0) {
                            JSONObject data = dataList.getJSONObject(0);
                            // These setText calls fire the first and last name watchers, so
                            // fullNameEdit is rebuilt from the returned names.
                            firstNameEdit.setText(CommonUtils.sanitizeString(data.getString("firstname")));
                            lastNameEdit.setText(CommonUtils.sanitizeString(data.getString("lastName")));
                            addressLine1Edit.setText(CommonUtils.sanitizeString(data.getString("mem_add1")));
                            addressLine2.setText(CommonUtils.sanitizeString(data.getString("mem_add2")));
                            addressLine3.setText(CommonUtils.sanitizeString(data.getString("mem_add3")));
                            postcodeEdit.setText(CommonUtils.sanitizeString(data.getString("mem_postcode")));

                            cityEdit.setText(CommonUtils.sanitizeString(data.getString("mem_addcity")));

                            emailEdit.setText(CommonUtils.sanitizeString(data.getString("mem_email")));

                            // "M" in any case selects position 0; anything else, including an
                            // empty value, selects position 1. submitForm maps back by spinner
                            // text, where "MALE" becomes M and everything else becomes F.
                            String gender = CommonUtils.sanitizeString(data.getString("mem_gender"));
                            if (gender.equalsIgnoreCase("M")) {
                                genderSpinner.setSelection(0);
                            } else {
                                genderSpinner.setSelection(1);
                            }

                            String dob = CommonUtils.sanitizeString(data.getString("mem_dob"));
                            dobEdit.setText(dob);

                            String state = CommonUtils.sanitizeString(data.getString("mem_addstate"));
                            for (int i = 0; i < stateNames.length; i++) {
                                if (state.equalsIgnoreCase(stateNames[i])) {
                                    stateSpinner.setSelection(i);
                                }
                            }

                            // Codes are compared as strings: a returned "17" matches
                            // nationCodes[2] and selects position 2. A value with no match leaves
                            // the spinner's current selection unchanged.
                            String nation = CommonUtils.sanitizeString(data.getString("mem_nation"));
                            for (int i = 0; i < nationCodes.length; i++) {
                                if (nation.equalsIgnoreCase(nationCodes[i] + "")) {
                                    countrySpinner.setSelection(i);
                                }
                            }

                            String race = CommonUtils.sanitizeString(data.getString("mem_race"));
                            for (int i = 0; i < raceNames.length; i++) {
                                if (race.equalsIgnoreCase(raceNames[i] + "")) {
                                    raceSpinner.setSelection(i);
                                }
                            }
                        }
                    }else{
                        // The toast appears only for a non-success status. A success with an empty
                        // data array shows the blank second layout silently.
                        showToast("New Member");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    showToast("Error in Parsing.....");
                }
            }


        });

    }

    /**
     * Does the same session and token sequence as checkMemberId, but also stores the id in
     * memberData and then continues to uploadFiles. It relies on submitForm having created
     * memberData just before.
     */
    public void createSession(){

        RemoteApi.fetchJson(this, "https://203.0.113.1/TEDMS/temobile/get_session.php", new JsonListener() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    if(obj.getString("status").equalsIgnoreCase("success")){
                        sessionId = obj.getString("session_id");
                        if (sessionId.length()!=0) {
                            memberData.setSessionId(sessionId);
                            AppState.sessionStore.clear();
                            RemoteApi.getAccessToken((BaseActivity) getActivity(), new SimpleListener() {
                                @Override
                                public void onPositive() {
                                    uploadFiles();
                                }

                                @Override
                                public void onNegative() {

                                }
                            });

                        }else{
                            showToast("No Session id Found");
                        }

                    }else{
                        showToast("Failed to get Session id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Failed to get Session id");
                }
            }
        });

    }

    /**
     * The member id and MSISDN come from whatever AppState.newMember holds when this runs;
     * clearForm empties both. The name is rebuilt from memberData rather than read from the form.
     */
    private void showRegisteredView(){
        firstLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.VISIBLE);
        memberIdView.setText(AppState.newMember.memberId);
        msisdnView.setText(AppState.newMember.msisdn);
        nameView.setText(memberData.getFirstName()+" "+memberData.getLastName());
    }

    /**
     * registerDmsMember runs only after registerMember succeeds, and it is passed the member id
     * read from AppState.newMember at that moment. Its result is ignored, and a failed
     * registerMember shows nothing here.
     */
    private void uploadMember(){
        RemoteApi.registerMember(this, memberData, new SimpleListener() {
            @Override
            public void onPositive() {

                showRegisteredView();

                RemoteApi.registerDmsMember(RegistrationFragment.this, memberData, AppState.newMember.memberId, new SimpleListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }
                });


            }

            @Override
            public void onNegative() {

            }
        });
    }

    public void uploadFiles(){
        // The empty array reaches doInBackground, but upload never reads it; all its inputs come
        // from the outer fragment's fields.
        new UploadTask(this).execute(new String[0]);
    }

    /**
     * A raw AsyncTask, and an inner class, so upload reads icImagePath, signaturePath and
     * memberData from the outer fragment. The constructor runs on the calling thread and shows the
     * loading indicator. onUploadComplete hides it after onPostExecute returns to the main thread.
     */
    private class UploadTask extends AsyncTask{
        RegistrationFragment fragment;
        public UploadTask(RegistrationFragment fragment){
            this.fragment = fragment;
            this.fragment.showLoading("Please Wait...");
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return upload((String[])params);
        }

        /**
         * "success" continues the chain with uploadMember, and "fail" shows a generic message. Any
         * other string, such as the missing-signature text from upload, is shown to the user as it
         * is.
         */
        protected void onUploadComplete(String result){
            fragment.hideLoading();
            if(result.equalsIgnoreCase("success")){
                uploadMember();
            }else if(result.equalsIgnoreCase("fail")){
                showToast("Upload Failed ");
            }else{
                showToast(result);
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            onUploadComplete((String)o);
        }

        /**
         * The IC image is not uploaded as a file. It is embedded in memberData as a base64 data
         * string. The result depends only on the signature: an existing file uploaded with true
         * gives "success", and an empty signaturePath gives "fail". A path whose file no longer
         * exists returns the retry message.
         */
        protected String upload(String... strings) {
            boolean allFilesUploaded = true;
            if (icImagePath.length()!=0) {
                memberData.setIcImageData("data:images/jpeg;base64,"+ CommonUtils.encodeFileBase64(icImagePath));
            }

            if (signaturePath.length()!=0) {
                File signatureFile = new File(signaturePath);
                if(signatureFile.exists()) {
                    allFilesUploaded = FileUploader.uploadFile(signatureFile);
                }else{
                    return "Signature image not found\nPlease try again";
                }
            }else{
                allFilesUploaded = false;
            }
            if(allFilesUploaded) {
                return "success";
            }

            return  "fail";
        }

    }

    /**
     * A new MemberDetails is built on every call, even when a check fails. The checks run in this
     * order: SIM SN, SIM PUK, IC image, signature, terms. The first failure shows a message and
     * stops. Name, ID number and other fields are sent without checks.
     */
    public void submitForm(){
        memberData = new MemberDetails();
        if(simSnEdit.getText().toString().length() == 0){
            showToast("Please enter SIM SN");
            return;
        }

        if(simPukEdit.getText().toString().length() == 0){
            showToast("Please enter SIM PUK");
            return;
        }

        if(icImagePath.length() == 0){
            showToast("Please select IC/Passport Image");
            return;
        }

        if(signaturePath.length() == 0){
            showToast("Please enter Signature");
            return;
        }

        if(!termsCheckBox.isChecked()){
            CommonUtils.showAlert(getActivity(),"Alert","Please accept Terms and Conditions.\n");
            return;
        }

        memberData.setIcNumber(memberIcEdit.getText().toString());
        String memberIcType = memberIcTypeSpinner.getSelectedItem().toString();
        // Only PASSPORT and POLICE are shortened, to PASS and POLI; every other selection is sent
        // as the spinner's own text.
        if(memberIcType.equalsIgnoreCase("PASSPORT")){
            memberIcType = "PASS";
        }else if(memberIcType.equalsIgnoreCase("POLICE")){
            memberIcType = "POLI";
        }

        memberData.setIdType(memberIcType);
        memberData.setReferralId(referralIdEdit.getText().toString());
        memberData.setSimSerial(simSnEdit.getText().toString());
        memberData.setSimPuk(simPukEdit.getText().toString());
        memberData.setFirstName(firstNameEdit.getText().toString());
        memberData.setLastName(lastNameEdit.getText().toString());
        memberData.setFullName(fullNameEdit.getText().toString());

        memberData.setEmail(emailEdit.getText().toString());
        memberData.setDateOfBirth(dobEdit.getText().toString());

        String genderString = genderSpinner.getSelectedItem().toString();
        if(genderString.equalsIgnoreCase("MALE")){
            memberData.setGender("M");
        }else{
            memberData.setGender("F");
        }

        memberData.setAddress1(addressLine1Edit.getText().toString());
        memberData.setAddress2(addressLine2.getText().toString());
        memberData.setAddress3(addressLine3.getText().toString());
        memberData.setPostcode(postcodeEdit.getText().toString());
        memberData.setCity(cityEdit.getText().toString());
        String stateName = stateSpinner.getSelectedItem().toString();
        memberData.setState(stateName);
        // The spinner position indexes nationCodes directly, so selecting position 0 sends "121".
        int countryId = countrySpinner.getSelectedItemPosition();
        memberData.setNation(nationCodes[countryId]+"");

        String race = raceSpinner.getSelectedItem().toString();
        memberData.setRace( CommonUtils.toShortLanguageCode(race));

        memberData.setIcImagePath(icImagePath);
        memberData.setSignaturePath(signaturePath);
        // Returns at once; the session, token, upload and registration steps all continue
        // asynchronously from here.
        createSession();

    }

    /**
     * The SIM serial is required because copyImageFromUri names the copied file from it. The
     * picker is started on the fragment itself, so the result comes back to onActivityResult under
     * galleryRequestCode.
     */
    protected void openGallery(){
        if(simSnEdit.getText().toString().length()!=0){
        try{
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, galleryRequestCode);
        }catch(ActivityNotFoundException anfe){
            Toast.makeText(getActivity(), "Your device doesn't have gallery app!", Toast.LENGTH_SHORT).show();
        }}else{
            showToast("Please Enter Sim Serial");
        }

    }

    /**
     * The dialog reports the user's choice through PictureDialogListener, which reaches
     * onCameraClick, onGalleryClick or onRemoveClick on this fragment.
     */
    public void showImageSourceDialog(){

        PictureDialog dialog = new PictureDialog(getActivity(),RegistrationFragment.this,1);
        dialog.show();
    }

    /**
     * Routes each result by request code. Any exception thrown inside, including a
     * NullPointerException from missing extras or status, ends in the same "File not Found" toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == passportRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if (icImagePath.length() != 0) {
                        // The preview loads from the original file; the path is then replaced by
                        // the compressed file's path, which is what later gets submitted.
                        CommonUtils.loadImageInto(getActivity(), icImagePath, passportImageView);

                        File imageFile = new File(icImagePath);
                        icImagePath = CommonUtils.compressBitmapFile(imageFile);
                    }else{
                        Toast.makeText(getActivity(), "Image not selected.Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // no photo taken: the empty file the camera was given is no IC image
                    icImagePath = "";
                    passportImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_capture_passport));
                }
            } else if (requestCode == galleryRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if(data!=null) {
                        Uri selectedImage = data.getData();
                        // Copies the picked image into a file named by the SIM serial. An empty
                        // returned path is treated as a failed selection. A null intent, or a
                        // cancelled pick, keeps any earlier icImagePath.
                        icImagePath = CommonUtils.copyImageFromUri(getActivity(), selectedImage, simSnEdit.getText().toString());
                        if (icImagePath.length() != 0) {
                            CommonUtils.loadImageInto(getActivity(), icImagePath, passportImageView);

                            File imageFile = new File(icImagePath);
                            icImagePath = CommonUtils.compressBitmapFile(imageFile);
                        }else{
                            Toast.makeText(getActivity(), "Image not selected.Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (requestCode == signatureRequestCode) {

                if (resultCode == Activity.RESULT_OK) {

                    if(data!=null) {
                        Bundle bundle = data.getExtras();
                        String status = bundle.getString("status");
                        // The signature screen must return a status of "done" and a filepath
                        // extra. Any other status leaves signaturePath unchanged.
                        if (status.equalsIgnoreCase("done")) {
                            signaturePath = bundle.getString("filepath");
                            CommonUtils.loadImageInto(getActivity(), signaturePath, signatureImageView);
                        }else{
                            Toast.makeText(getActivity(), "Signature Not Captured", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), "File not Found" , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The form widgets are registered only in the "excel" branch of onCreateView, so these
        // cases fire only after that branch has run.
        switch (v.getId()){
            case R.id.btn_submit:
                submitForm();
                break;
            case R.id.img_ic_passport:

                // The image source dialog opens only once storage permission is held, either at
                // once or from onRequestPermissionsResult.
                checkStoragePermission();
                break;
            case R.id.img_signature:
                if(simSnEdit.getText().toString().length()==0){
                    showToast("Please Enter Sim Serial");
                }else {
                    Intent intent = new Intent(getActivity(), CaptureSignatureActivity.class);
                    // The signature screen receives the SIM serial, matching the way the IC image
                    // files are named.
                    intent.putExtra("SimSerial", simSnEdit.getText().toString());
                    getActivity().startActivityFromFragment(RegistrationFragment.this, intent, signatureRequestCode);
                }
                break;
            case R.id.txt_terms_conditions:
                CommonUtils.openUrl(v.getContext(),"http://www.app-terms.example/mobiletermservices.html");
                break;
            case R.id.btn_cancel:
                host.goBack();
                break;
            case R.id.btn_check_member:
                checkMemberId();
                break;
            case R.id.btn_register_more:
                // Shows the form again and hides the result panel before clearing, so a second
                // member can be entered with the same spinner selections.
                firstLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.GONE);
                clearForm();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is returned unchanged when there is no host, or when the host's kind is
        // anything other than "excel". In that case none of the widget fields are assigned.
        final View rootView = super.onCreateView(inflater,container,savedInstanceState);
        if (host == null) {
            return rootView;
        }
        String speciality = host.getKind();
        if (speciality.equals("excel")) {

            View view = inflater.inflate(R.layout.fragment_registration, container, false);
            deviceHelper = SessionPrefs.getInstance(getActivity());
            idPrefixText = (AppCompatTextView)view.findViewById(R.id.txt_id_prefix);
            firstLayout = (LinearLayout)view.findViewById(R.id.layout_first);

            secondLayout = (LinearLayout)view.findViewById(R.id.layout_second);
            // Hidden until fetchMemberDetails parses a response, so the member check gates the
            // detail fields.
            secondLayout.setVisibility(View.GONE);

            thirdLayout= (LinearLayout)view.findViewById(R.id.layout_third);

            registerMoreButton = (Button)view.findViewById(R.id.btn_register_more);
            registerMoreButton.setOnClickListener(this);

            view.findViewById(R.id.btn_submit).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_check_member).setOnClickListener(this);

            memberIcEdit = (AppCompatEditText) view.findViewById(R.id.txt_member_ic);
            memberIcTypeSpinner = (AppCompatSpinner)view.findViewById(R.id.sp_member_ic_type);
            // POLICE, PASSPORT and OTHERS allow free text; every other ID type switches the field
            // to signed numeric input.
            memberIcTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selected = (String)memberIcTypeSpinner.getSelectedItem();
                    if(selected.equalsIgnoreCase("POLICE")||selected.equalsIgnoreCase("PASSPORT")||selected.equalsIgnoreCase("OTHERS")){
                        memberIcEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else{
                          memberIcEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            referralIdEdit = (AppCompatEditText) view.findViewById(R.id.txt_referral_id);
            emailEdit = (AppCompatEditText) view.findViewById(R.id.txt_email_id);

            simSnEdit= (AppCompatEditText) view.findViewById(R.id.txt_sim_sn);
            simPukEdit = (AppCompatEditText) view.findViewById(R.id.txt_sim_puk);
            firstNameEdit = (AppCompatEditText) view.findViewById(R.id.txt_firstName);
            lastNameEdit = (AppCompatEditText) view.findViewById(R.id.txt_lastName);
            fullNameEdit =(AppCompatEditText) view.findViewById(R.id.txt_fullName);
            // Full name is rebuilt on every keystroke in either name field, so any manual edit to
            // it is overwritten by the next change. For example, "Ana" and "Lee" give "Ana Lee".
            firstNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    fullNameEdit.setText(s +" "+ lastNameEdit.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            lastNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    fullNameEdit.setText(firstNameEdit.getText()+" "+s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            dobEdit = (AppCompatEditText)view.findViewById(R.id.txt_dateofbirth);
            // The inner TextWatcher's callbacks are all empty, so this field gets only
            // SeparatorWatcher's own handling, with "-" and the positions {4, 6}.
            dobEdit.addTextChangedListener(new SeparatorWatcher(dobEdit, "-", new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            }, new int[]{4, 6}));

            addressLine1Edit = (AppCompatEditText)view.findViewById(R.id.txt_address1);
            addressLine2= (AppCompatEditText)view.findViewById(R.id.txt_address2);
            addressLine3 = (AppCompatEditText)view.findViewById(R.id.txt_address3);
            postcodeEdit = (AppCompatEditText)view.findViewById(R.id.txt_postcode);
            cityEdit = (AppCompatEditText)view.findViewById(R.id.txt_city);
            stateSpinner = (AppCompatSpinner)view.findViewById(R.id.sp_states);
            genderSpinner = (AppCompatSpinner)view.findViewById(R.id.sp_gender);
            countrySpinner = (AppCompatSpinner)view.findViewById(R.id.sp_country);
            raceSpinner = (AppCompatSpinner)view.findViewById(R.id.sp_nation);
            passportImageView = (ImageView) view.findViewById(R.id.img_ic_passport);
            passportImageView.setOnClickListener(this);

            signatureImageView = (ImageView) view.findViewById(R.id.img_signature);
            signatureImageView.setOnClickListener(this);
            termsCheckBox  = (AppCompatCheckBox) view.findViewById(R.id.chk_terms_conditions);
            termsView = (TextView)view.findViewById(R.id.txt_terms_conditions);

            // Html.fromHtml with a flags argument exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // If Base Version = 24 or more
                termsView.setText(Html.fromHtml("<u>Accept Terms & Conditions</u>", Html.FROM_HTML_MODE_LEGACY));
            } else{

                termsView.setText(Html.fromHtml("<u>Accept Terms & Conditions</u>"));
            }


            termsView.setOnClickListener(this);
            memberIdView = (TextView) view.findViewById(R.id.txt_member_id);
            msisdnView = (TextView) view.findViewById(R.id.txt_msisdn);
            nameView = (TextView) view.findViewById(R.id.txt_name);
            return view;
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if(requestCode==105){
            // An interrupted request delivers empty arrays; treat it as a denial
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showImageSourceDialog();
            }else{
                showToast("No Storage Permission to Access Image Files");
            }
        }
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is already granted, the dialog opens directly. Otherwise the
     * request is made and the flow resumes in onRequestPermissionsResult.
     */
    private void checkStoragePermission(){


        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
        }else{
            showImageSourceDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (idPrefixText != null) {
            idPrefixText.setText(CommonUtils.getMemberIdPrefix(AppState.brand));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
