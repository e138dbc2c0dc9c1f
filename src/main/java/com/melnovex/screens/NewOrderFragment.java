/*
 * Lets a dealer build an order of several products and send it to a remote API. When the view is
 * created, the product list is fetched into a spinner. Choosing a product clears any earlier price
 * and builds one value spinner per product attribute. Get Price posts the chosen product and
 * quantity; on success it keeps a priced item in currentOrderItem, and Add to Order copies that
 * item into orderItems together with the attribute values picked in the spinners. Submit sends
 * every listed item with the delivery type and, for delivery type 1, a formatted address. The cart
 * and cancel buttons swap two scroll views: the product form and the order list.
 */
package com.melnovex.screens;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.api.JsonListener;
import com.melnovex.api.RemoteApi;
import com.melnovex.model.OrderDetails;
import com.melnovex.model.ProductItem;
import com.melnovex.model.TopupResponse;
import com.melnovex.ui.OrderListAdapter;
import com.melnovex.ui.PictureDialog;
import com.melnovex.ui.PictureDialogListener;
import com.melnovex.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderFragment extends BaseFragment implements View.OnClickListener, PictureDialogListener
{

    /**
     * Reused buffer for the postal address. validateAddress is the only method that writes it,
     * clearing and refilling it, and placeOrder sends whatever it currently holds.
     */
    StringBuilder addressBuilder = new StringBuilder();
    /**
     * Priced item from the last successful price request. It is null until then, and it is reset
     * to null when another product is picked, after an order succeeds, or when a price reply fails
     * to parse. addToOrder refuses to add while it is null.
     */
    TopupResponse currentOrderItem;
    /**
     * Product currently chosen in the spinner. The price reply's product id is compared against
     * it, and collectAttributes reads its attribute list by row index.
     */
    OrderDetails selectedProduct;
    String notes = "";
    String reference = "";
    /**
     * Backing list of the product spinner's adapter. It is created in onCreateView before
     * setupProductSpinner and filled in place by loadProducts, so the adapter sees the new entries
     * after notifyDataSetChanged.
     */
    private List<OrderDetails> products;
    ArrayAdapter productAdapter;
    TextView emptyMessage;
    OrderListAdapter orderAdapter;
    NestedScrollView orderLayout, productLayout;
    LinearLayout addressLayout, dynamicLayout;
    LinearLayout.LayoutParams layoutParams;
    private RadioGroup deliveryTypeGroup;
    private AppCompatSpinner productSpinner, stateSpinner;
    private EditText quantityEdit,
            address1Edit, address2Edit, cityEdit,
            postcodeEdit, mobileEdit;
    private ImageView productImage;
    private TextView totalPriceText, productPriceText,
            rebatePriceText, physicalRebateText, descriptionText;
    /**
     * Request inputs. productId is set when a product is selected, and dealerId and quantity are
     * set by isOrderInputValid; fetchProductPrice and placeOrder read these fields rather than the
     * views.
     */
    private String productId = "", dealerId = "", quantity = "";
    /**
     * Order list shared by reference with orderAdapter. addToOrder appends to it and a successful
     * order clears it, so the list shown always reflects these calls after a refresh.
     */
    ArrayList<TopupResponse> orderItems = new ArrayList<>();
    ImageView receiptImage;
    /**
     * Receipt image path. It is set to the target file before the camera starts or to the copied
     * gallery image, and then replaced by the compressed file's path.
     */
    private String imagePath = "";
    RecyclerView recyclerView;

    /**
     * The params are not read; every call returns a fresh fragment with an empty order list.
     */
    public static NewOrderFragment newInstance(Object... params)
    {

        return new NewOrderFragment();
    }

    /**
     * Posts the whole order. Each entry in orderItems becomes an object with its product code,
     * quantity and attributes. type is 0 or 1 from the radio buttons, or -1 when neither button is
     * checked. If a JSONException is thrown, filling stops and whatever was already put into
     * params is still posted.
     */
    private void placeOrder(final int type)
    {

        JSONObject params = new JSONObject();
        try
        {
            params.put("dealer_id", dealerId);
            params.put("delivery_type", type);
            params.put("postal_address", addressBuilder);
            params.put("member_ranking",
                    CommonUtils.sanitizeString(AppState.account.memberRanking)
            );
            JSONArray series = new JSONArray();
            for (int i = 0; i < orderItems.size(); i++)
            {
                TopupResponse item = orderItems.get(i);
                JSONObject serie = new JSONObject();
                serie.put("id", item.getProductCode());
                serie.put("quantity", item.getQuantity());
                List<ProductItem> attrs = item.getItems();
                // Attributes default to an empty string for items without attributes; otherwise
                // they are an object mapping each attribute title to its chosen value, e.g. titles
                // size and color chosen as M and Red give size:M, color:Red.
                Object attributes = "";
                if (attrs.size() != 0)
                {
                    attributes = new JSONObject();
                    for (int j = 0; j < attrs.size(); j++)
                    {
                        ProductItem attribute = attrs.get(j);
                        ((JSONObject) attributes).put(
                                attribute.getTitle(), attribute.getUrl()
                        );
                    }
                }
                serie.put("attributes", attributes);
                series.put(serie);
            }
            params.put("product_data", series);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Endpoint is the brand-specific base URL with the script name appended, the same pattern
        // used by the other two requests.
        String url = CommonUtils.getApiBaseUrl(AppState.brand)
                + "place_order_dealer.php";

        RemoteApi.postJson(
                this,
                url,
                params.toString(),
                new JsonListener()
                {
                    @Override
                    public void onSuccess(JSONObject response)
                    {

                        String status, message;
                        try
                        {
                            status = response.getString("status");
                            message = response.getString("message");
                            // Status "1" means the order was accepted. The priced item and the
                            // list are cleared, the price texts and quantity are emptied, and the
                            // layouts are swapped. Any other status only shows the server's
                            // message. A reply missing status or message is caught and only
                            // logged.
                            if (status.equalsIgnoreCase("1"))
                            {
                                showToast(message);
                                currentOrderItem = null;
                                orderItems.clear();
                                updateOrderListVisibility();
                                productPriceText.setText("");
                                rebatePriceText.setText("");
                                physicalRebateText.setText("");
                                totalPriceText.setText("");
                                quantityEdit.setText("");
                                toggleProductOrderLayout();
                            }
                            else
                            {
                                showToast(message);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure()
                    {

                    }
                }
        );
    }

    /**
     * Binds products to the product spinner and reacts to each selection. It must run after
     * products is created, because the adapter keeps a reference to that list.
     */
    private void setupProductSpinner()
    {

        productAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, products);
        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSpinner.setAdapter(productAdapter);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                // Selection is ignored while the product list is empty, so products.get(position)
                // is only reached with entries present.
                if (products.size() != 0)
                {
                    selectedProduct = products.get(position);
                    productId = selectedProduct.getOrderId();
                    // getOrderAmount holds the product image URL that loadProducts stored there.
                    // An empty URL hides the image view instead of loading a placeholder.
                    if (selectedProduct.getOrderAmount().length() != 0)
                    {
                        productImage.setVisibility(View.VISIBLE);
                        Picasso.with(getActivity())
                                .load(selectedProduct.getOrderAmount())
                                .placeholder(R.drawable.gallery_s)
                                .into(productImage);
                    }
                    else
                    {
                        productImage.setVisibility(View.GONE);
                    }
                    // A new product makes the old price meaningless, so the priced item and price
                    // texts are cleared and the attribute rows are rebuilt for this product. Get
                    // Price must be pressed again before adding to the order.
                    currentOrderItem = null;
                    productPriceText.setText("");
                    rebatePriceText.setText("");
                    physicalRebateText.setText("");
                    totalPriceText.setText("");
                    dynamicLayout.removeAllViews();
                    addAttributeRows();
                    // The description was stored through setOrderOwner in loadProducts and is read
                    // back with the matching getter.
                    descriptionText.setText(selectedProduct.getOrderOwner());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Adds one value row per attribute in list order. collectAttributes depends on this order to
     * pair child view i with attribute i of the same selectedProduct.
     */
    private void addAttributeRows()
    {

        List<ProductItem> items = selectedProduct.getItems();
        for (int i = 0; i < items.size(); i++)
        {
            addAttributeRow(items.get(i), i);
        }
    }

    /**
     * Fetches the dealer's product list with a GET and appends parsed entries to products. It
     * relies on products and productAdapter already existing, which onCreateView sets up before
     * onViewCreated calls this. Every callback hides the loading indicator shown here.
     */
    private void loadProducts()
    {

        products.clear();
        showLoading("Loading.....");
        String url = CommonUtils
                .getApiBaseUrl(AppState.brand)
                + "get_products_dealer.php";
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // Zero retries. Connect and response timeouts are each 1000 * 1000 = 1,000,000 ms.
        client.setMaxRetriesAndTimeout(0, 1500);
        client.setConnectTimeout(1000 * 1000);
        client.setResponseTimeout(1000 * 1000);
        client.get(url, new com.loopj.android.http.JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response)
            {

                hideLoading();
                try
                {
                    // Only a 200 with a body is parsed. A status other than "1" adds nothing and
                    // shows no message.
                    if (code == 200 && response != null)
                    {
                        String status = CommonUtils.sanitizeString(response.getString("status"));
                        if (status.equals("1"))
                        {
                            JSONArray productsArray = response.getJSONArray("product");
                            for (int i = 0; i < productsArray.length(); i++)
                            {
                                JSONObject product = productsArray.getJSONObject(i);
                                // Fields go into OrderDetails setters by position rather than by
                                // meaning: brand id into order date, price into order status,
                                // deletion flag into order type, description into order owner, and
                                // image URL into order amount. The spinner listener reads the
                                // description and image back through the matching getters.
                                OrderDetails od = new OrderDetails();
                                String productId = CommonUtils.sanitizeString(product.getString("product_id"));
                                String productName = CommonUtils.sanitizeString(product.getString("product_name"));
                                String brandId = CommonUtils.sanitizeString(product.getString("brand_id"));
                                String price = CommonUtils.sanitizeString(product.getString("price"));
                                String isDeleted = CommonUtils.sanitizeString(product.getString("is_deleted"));
                                String desc = CommonUtils.sanitizeString(product.getString("product_description"));
                                String imgUrl = CommonUtils.sanitizeString(product.getString("product_image"));
                                od.setOrderId(productId);
                                od.setOrderName(productName);
                                od.setOrderDate(brandId);
                                od.setOrderStatus(price);
                                od.setOrderType(isDeleted);
                                od.setOrderOwner(desc);
                                od.setOrderAmount(imgUrl);
                                // product_attribute may be an object or another value. Only an
                                // object yields attribute items, and within it only keys whose
                                // value is itself an object are kept, each built from the key, its
                                // disp_name and its value string.
                                if (product.get("product_attribute") instanceof JSONObject)
                                {
                                    List<ProductItem> items = new ArrayList<>();
                                    JSONObject attributes = product.getJSONObject("product_attribute");
                                    Iterator<String> keys = attributes.keys();
                                    while (keys.hasNext())
                                    {
                                        String key = keys.next();
                                        if (attributes.get(key) instanceof JSONObject)
                                        {
                                            JSONObject attr = (JSONObject) attributes.get(key);
                                            String name = attr.getString("disp_name");
                                            String values = attr.getString("value");
                                            items.add(new ProductItem(key, name, values));
                                        }
                                    }
                                    od.setItems(items);
                                    // Size and color, when present, are also copied as name and
                                    // value into order ref/note and order channel/currency, in
                                    // addition to the items list.
                                    if (attributes.has("size"))
                                    {
                                        JSONObject size = attributes.getJSONObject("size");
                                        String sizeName = size.getString("disp_name");
                                        String sizeValue = size.getString("value");
                                        sizeValue.replaceAll(" ", "");
                                        od.setOrderRef(sizeName);
                                        od.setOrderNote(sizeValue);
                                    }
                                    if (attributes.has("color"))
                                    {
                                        JSONObject colorObject = attributes.getJSONObject("color");
                                        String colorName = colorObject.getString("disp_name");
                                        String colorValue = colorObject.getString("value");
                                        colorValue.replaceAll(" ", "");
                                        od.setOrderChannel(colorName);
                                        od.setOrderCurrency(colorValue);
                                    }
                                }
                                else
                                {
                                    // Without an attribute object, only the size and color fields
                                    // are set, to empty strings; the items list is not set on this
                                    // path.
                                    od.setOrderRef("");
                                    od.setOrderNote("");
                                    od.setOrderChannel("");
                                    od.setOrderCurrency("");
                                }
                                products.add(od);
                            }
                            // The adapter is refreshed only when at least one product was parsed.
                            if (products.size() != 0)
                            {
                                productAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else
                    {
                        showToast("Error in Connection");
                    }
                }
                catch (Exception e)
                {
                    // On any parse error the spinner is still refreshed, so products parsed before
                    // the failing entry stay listed.
                    e.printStackTrace();
                    productAdapter.notifyDataSetChanged();
                    showToast("Error in Parsing.....");
                }
            }

            // This overload covers error replies with a JSON body and the next one covers
            // plain-text bodies; both give the same message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {

                hideLoading();
                showToast("Error in Connection");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {

                hideLoading();
                showToast("Error in Connection");
            }
        });
    }

    /**
     * Prices the single selected product at the entered quantity, always sending delivery type
     * "0". It must follow isOrderInputValid, which sets the dealerId and quantity fields read
     * here. On status "1" it builds currentOrderItem from the reply and fills the four price
     * texts. Any other status leaves the current priced item unchanged.
     */
    private void fetchProductPrice()
    {

        JSONObject params = new JSONObject();
        try
        {
            params.put("dealer_id", dealerId);
            params.put("delivery_type", "0");
            params.put("member_ranking", CommonUtils.sanitizeString(AppState.account.memberRanking));
            JSONArray series = new JSONArray();
            JSONObject serie = new JSONObject();
            serie.put("id", productId);
            serie.put("quantity", quantity);
            series.put(serie);
            params.put("product_data", series);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String url = CommonUtils
                .getApiBaseUrl(AppState.brand)
                + "get_product_price.php";
        RemoteApi.postJson(this, url, params.toString(), new JsonListener()
        {
            @Override
            public void onFailure()
            {

            }

            @Override
            public void onSuccess(JSONObject response)
            {

                try
                {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("1"))
                    {
                        JSONArray productPrices = response.getJSONArray("product_price");
                        // Only the first entry is read, matching the single product sent. An empty
                        // array throws and is caught below, which drops the priced item.
                        JSONObject product = productPrices.getJSONObject(0);

                        String productId = CommonUtils.sanitizeString(product.getString("product_id"));
                        // a late answer for a product no longer selected is not this one's price
                        if (!productId.equals(selectedProduct.getOrderId())) {
                            return;
                        }
                        String quantity = CommonUtils.sanitizeString(product.getString("quantity"));
                        String total = CommonUtils.sanitizeString(product.getString("total_price"));
                        String rebate = CommonUtils.sanitizeString(product.getString("rebate_price"));
                        String rebatePhysical = CommonUtils.sanitizeString(product.getString("rebate_physical_price"));
                        String base = CommonUtils.sanitizeString(product.getString("base_plus_gst_price"));

                        // Quantity and product id come from the reply rather than from the fields
                        // sent, and the name comes from the selected product.
                        currentOrderItem = new TopupResponse();
                        currentOrderItem.setProductCode(productId);
                        currentOrderItem.setProductName(selectedProduct.getOrderName());
                        currentOrderItem.setQuantity(quantity);
                        currentOrderItem.setAmount(total);

                        productPriceText.setText(base);
                        rebatePriceText.setText(rebate);
                        physicalRebateText.setText(rebatePhysical);
                        totalPriceText.setText(total);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    currentOrderItem = null;
                    showToast("Error in Parsing.....");
                }
            }
        });
    }

    /**
     * Rebuilds addressBuilder from the six address inputs and reports whether all of them are
     * non-empty; the buffer is rewritten even when the check fails. Example: 12 Main St, Unit 3,
     * city Town, state X, postcode 1000, mobile 555 gives the lines "12 Main St," / "Unit 3," /
     * "1000," / "Town," / "X." / "Mobile:555", with the postcode placed before the city.
     */
    private boolean validateAddress()
    {

        addressBuilder.setLength(0);
        String address1 = address1Edit.getText().toString();
        String address2 = address2Edit.getText().toString();
        String cityName = cityEdit.getText().toString();
        String stateName = stateSpinner.getSelectedItem().toString();
        String postcode = postcodeEdit.getText().toString();
        String mobileNo = mobileEdit.getText().toString();
        addressBuilder.append(address1);
        addressBuilder.append(",\n");
        addressBuilder.append(address2);
        addressBuilder.append(",\n");
        addressBuilder.append(postcode).append(",\n");
        addressBuilder.append(cityName).append(",\n");
        addressBuilder.append(stateName).append(".\n");
        addressBuilder.append("Mobile:" + mobileNo);
        return !(TextUtils.isEmpty(address1)
                || TextUtils.isEmpty(address2)
                || TextUtils.isEmpty(cityName)
                || TextUtils.isEmpty(stateName)
                || TextUtils.isEmpty(postcode)
                || TextUtils.isEmpty(mobileNo));
    }

    /**
     * Shows whichever of the product and order layouts is hidden. A layout in neither VISIBLE nor
     * GONE state matches no branch, so nothing changes.
     */
    private void toggleProductOrderLayout()
    {

        if (productLayout.getVisibility() == View.VISIBLE)
        {
            productLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
        }
        else if (productLayout.getVisibility() == View.GONE)
        {
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the priced item unless an item with the same product code, compared ignoring case,
     * is already listed. Example: with P1 listed, pricing P1 again and adding shows "Product
     * already Added" and keeps the first P1 entry with its quantity. The list view is refreshed
     * whenever a priced item exists, added or not.
     */
    private void addToOrder()
    {
        if (currentOrderItem != null)
        {
            int size = orderItems.size();
            if (size != 0)
            {
                boolean isPresent = false;
                for (int i = 0; i < size; i++)
                {
                    if (orderItems.get(i).getProductCode()
                            .equalsIgnoreCase(currentOrderItem.getProductCode()))
                    {
                        isPresent = true;
                    }
                }
                if (isPresent)
                {
                    showToast("Product already Added");
                }
                else
                {
                    showToast("Product Added to Your Order List" +
                            "\nClick OrderList to See");
                    // Attributes are read from the current spinner rows only for an item that is
                    // added, so a rejected duplicate leaves the listed entry as it was.
                    collectAttributes();
                    orderItems.add(currentOrderItem);
                }
            }
            else
            {

                showToast("Product Added to Your Order List" +
                        "\nClick OrderList to See");
                collectAttributes();
                orderItems.add(currentOrderItem);
            }
            updateOrderListVisibility();
        }
        else
        {
            showToast("Click Get Price to Proceed");
        }
    }

    /**
     * As a side effect, copies the quantity text and the account's dealer id into fields, then
     * checks that those and productId are non-empty. The quantity is checked only for emptiness,
     * not as a number.
     */
    private boolean isOrderInputValid()
    {

        quantity = quantityEdit.getText().toString();
        dealerId = AppState.account.dealerId;
        return !(TextUtils.isEmpty(quantity)
                || TextUtils.isEmpty(dealerId)
                || TextUtils.isEmpty(productId));
    }

    private void showImageSourceDialog()
    {

        // This fragment is the dialog's listener, so the camera and gallery callbacks below are
        // driven from it.
        new PictureDialog(getActivity(), this, 1)
                .show();
    }

    /**
     * Inflates a label and a spinner whose choices are attr.getUrl() split on the bar character;
     * for "S|M|L" the spinner offers S, M and L. Rows are appended, so their position follows call
     * order.
     */
    public void addAttributeRow(ProductItem attr, int i)
    {

        // The bar is escaped because split takes a regular expression, in which an unescaped bar
        // means alternation.
        String[] values = attr.getUrl().split("\\|");
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.order_dropdown_layout, null, false);
        TextView nameTv = (TextView) layout.findViewById(R.id.txt_display_name);
        AppCompatSpinner valuesSpinner = (AppCompatSpinner) layout.findViewById(R.id.sp_values);
        nameTv.setText(attr.getCode());
        ArrayAdapter adapterSpinner = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, values);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valuesSpinner.setAdapter(adapterSpinner);
        dynamicLayout.addView(layout);
    }

    @Override
    public String getFragmentTag()
    {
        return NewOrderFragment.class.getSimpleName();
    }


    @Override
    public void onViewClick()
    {

    }

    @Override
    public void onCameraClick()
    {

        // The target file is created and its path is kept in imagePath before the camera starts,
        // because the capture result returns no path. Request code 103 routes the result in
        // onActivityResult.
        File imagePathFile = CommonUtils.createImageFile();
        imagePath = imagePathFile.getAbsolutePath();
        Uri uri = Uri.fromFile(imagePathFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        getActivity().startActivityFromFragment(this, intent, 103);
    }

    @Override
    public void onRemoveClick()
    {

    }

    @Override
    public void onGalleryClick()
    {

        // The gallery picker uses request code 104, which onActivityResult checks in its second
        // branch.
        launchGalleryPicker();
    }

    /**
     * Reads the value chosen in each attribute row and stores the results on currentOrderItem,
     * taking title and code from selectedProduct's attribute at the same index. It needs
     * currentOrderItem to be non-null and the rows to have been built from the same
     * selectedProduct; the spinner listener ensures the latter by rebuilding rows on every
     * selection.
     */
    public void collectAttributes()
    {
        List<ProductItem> attrs = new ArrayList<>();
        int childCount = dynamicLayout.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            ProductItem attr = selectedProduct.getItems().get(i);
            View row = dynamicLayout.getChildAt(i);
            AppCompatSpinner spinner = (AppCompatSpinner) row.findViewById(R.id.sp_values);
            String selectedValue = spinner.getSelectedItem().toString();
            ProductItem collectedItem = new ProductItem();
            collectedItem.setTitle(attr.getTitle());
            collectedItem.setCode(attr.getCode());
            collectedItem.setUrl(selectedValue);
            attrs.add(collectedItem);
        }
        currentOrderItem.setItems(attrs);
    }

    /**
     * Shows the empty message instead of the list when there are no items. Otherwise it refreshes
     * the adapter that shares orderItems.
     */
    public void updateOrderListVisibility()
    {

        if (orderItems == null || orderItems.size() == 0)
        {
            recyclerView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
            orderAdapter.notifyDataSetChanged();
        }
    }

    protected void launchGalleryPicker()
    {
        try
        {
            // ActivityNotFoundException is caught for devices with no app that can pick from the
            // external image store.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            startActivityForResult(intent, 104);
        }
        catch (ActivityNotFoundException exception)
        {
            Toast.makeText(
                    getActivity(),
                    "your device doesn't gallery images!",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Request code 103 is the camera result, and every other code goes to the second branch,
        // which accepts only 104. In both branches a successful result shows the image in
        // receiptImage, then imagePath becomes the compressed copy's path. Any exception shows
        // "File not Found".
        if (requestCode == 103)
        {
            try
            {
                // A cancelled capture leaves the receipt image unchanged.
                if (resultCode != Activity.RESULT_OK)
                {
                    return;
                }
                String path = imagePath;
                // With no recorded target path there is nothing to load.
                if (imagePath.length() == 0)
                {
                    return;
                }
                CommonUtils.loadImageInto(getActivity(), path, receiptImage);
                imagePath = CommonUtils.compressImage(getActivity(), path);
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(), "File not Found", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            try
            {
                if (requestCode != 104 || resultCode != Activity.RESULT_OK)
                {
                    return;
                }
                if (data == null)
                {
                    return;
                }
                Uri selectedImage = data.getData();
                // The picked content is copied to a local file first. An empty returned path stops
                // before loading.
                imagePath = CommonUtils.copyImageFromUri(getActivity(), selectedImage, "");
                if (imagePath.length() == 0)
                {
                    return;
                }
                CommonUtils.loadImageInto(getActivity(), imagePath, receiptImage);
                imagePath = CommonUtils.compressImage(getActivity(), imagePath);
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(), "File not Found", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v)
    {

        // Both the cart and cancel buttons swap the product and order layouts.
        switch (v.getId())
        {
            case R.id.btn_cart:
            case R.id.btn_cancel:
                toggleProductOrderLayout();
                break;
            case R.id.btn_add_to_order:
                addToOrder();
                break;
            case R.id.btn_submit:
                // Submit requires at least one listed item.
                if (orderItems.size() == 0)
                {
                    showToast("No Items added to Order List");
                    return;
                }
                // rb_1 maps to 0, rb_2 to 1, and no selection leaves -1. Only delivery type 1
                // needs a complete address before posting.
                int delivery = -1;

                int selectedId = deliveryTypeGroup.getCheckedRadioButtonId();
                if (R.id.rb_1 == selectedId)
                {
                    delivery = 0;
                }
                else if (R.id.rb_2 == selectedId)
                {
                    delivery = 1;
                }
                if (delivery == 1 && !validateAddress())
                {
                    showToast("Please enter address details");
                    return;
                }
                placeOrder(delivery);
                break;
            case R.id.btn_getprice:
                // Get Price validates the quantity, dealer and product first, and only then posts
                // the price request.
                hideKeyboard();
                if (isOrderInputValid())
                {
                    fetchProductPrice();
                }
                else
                {
                    showToast("Please enter all values");
                }
                break;
            case R.id.img_receipt:
                showImageSourceDialog();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When host is null, the base fragment's view is returned and nothing below is wired.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (host == null)
        {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_new_order, container, false);

        //layouts
        deliveryTypeGroup = (RadioGroup) view.findViewById(R.id.rg_deliver_type);
        dynamicLayout = (LinearLayout) view.findViewById(R.id.dynamic_layout);
        addressLayout = (LinearLayout) view.findViewById(R.id.addressLayout);
        // The screen starts on the product layout, with the order list and the address form
        // hidden.
        addressLayout.setVisibility(View.GONE);
        orderLayout = (NestedScrollView) view.findViewById(R.id.orderLayout);
        orderLayout.setVisibility(View.GONE);
        productLayout = (NestedScrollView) view.findViewById(R.id.productLayout);
        productLayout.setVisibility(View.VISIBLE);
        //spinners
        productSpinner = (AppCompatSpinner) view.findViewById(R.id.sp_products);
        //edit views
        quantityEdit = (EditText) view.findViewById(R.id.et_qty);
        //textViews
        totalPriceText = (TextView) view.findViewById(R.id.txt_total_price);

        productPriceText = (TextView) view.findViewById(R.id.txt_product_price);
        rebatePriceText = (TextView) view.findViewById(R.id.txt_rebate_price);
        physicalRebateText = (TextView) view.findViewById(R.id.txt_physical_rebate_price);
        receiptImage = (ImageView) view.findViewById(R.id.img_receipt);
        productImage = (ImageView) view.findViewById(R.id.img_product);
        descriptionText = (TextView) view.findViewById(R.id.txt_description);
        emptyMessage = (TextView) view.findViewById(R.id.txt_empty_msg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter keeps orderItems itself, which is why updates go through
        // notifyDataSetChanged instead of a new adapter.
        orderAdapter = new OrderListAdapter(orderItems, getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                linearLayoutManager.getOrientation()
        );
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(orderAdapter);
        // With an empty order list this shows the empty message on first display.
        updateOrderListVisibility();
        receiptImage.setOnClickListener(this);
        // products must exist before setupProductSpinner builds its adapter and before
        // loadProducts fills it.
        products = new ArrayList<>();
        view.findViewById(R.id.btn_getprice).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_add_to_order).setOnClickListener(this);
        view.findViewById(R.id.btn_cart).setOnClickListener(this);
        address1Edit = (EditText) view.findViewById(R.id.txt_address1);
        address2Edit = (EditText) view.findViewById(R.id.txt_address2);
        cityEdit = (EditText) view.findViewById(R.id.txt_city);
        postcodeEdit = (EditText) view.findViewById(R.id.txt_postcode);
        mobileEdit = (EditText) view.findViewById(R.id.txt_mobile_number);
        stateSpinner = (AppCompatSpinner) view.findViewById(R.id.sp_states);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(2, 2, 2, 2);
        setupProductSpinner();
        // Only rb_2 reveals the address form, matching the address check on submit for delivery
        // type 1.
        deliveryTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                switch (checkedId)
                {
                    case R.id.rb_1:
                        addressLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_2:
                        addressLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Products load here, after onCreateView has created the list and adapter they are written
        // into.
        loadProducts();
    }
}
