/*
 * Shows the products of one or more contracts in a searchable list, lets the user pick one and
 * opens the follow-up screen that matches its billing screen id. Every onResume reloads the
 * products through refreshData, either for the application's current contract or for the
 * comma-separated ids passed in the intent, and picks the first product that has no match in a
 * predefined contract. Tapping a row or typing in the toolbar search stores the chosen product in
 * RouteAssistantApp and calls populateProductDetails. That method fills the detail panel, then
 * four populate methods write, in a fixed order, into three shared price rows. The select button
 * refuses BM6 products when the current customer has more than one consumption point, and back
 * returns RESULT_OK only when the screen was opened from a one-off order.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.RecyclerItemClickListener;
import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;
import abs.ra.activity.contract.beans.DeliveryScreenDefinitionEnum;
import abs.ra.customviews.AccessRestrictedButton;
import abs.ra.dao.ConsumptionPointDTO;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.DeliveryFrequencyDTO;
import abs.ra.dao.RSContractDTO;
import abs.ra.dao.RSContractProdChngDTO;
import abs.ra.dao.RSContractProdDTO;
import abs.ra.dao.RSContractProdDelFDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.CustomToast;
import abs.ra.util.DividerItemDecoration;
import abs.ra.util.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NewProductsActivity extends AppCompatActivity {

    /**
     * Log tag, the fully qualified class name, used with RaLog in onCreate.
     */
    private static final String TAG = NewProductsActivity.class.getName();

    /**
     * Search box inside the toolbar action view; it is assigned only when the search item expands
     * or collapses, so it is null before the first expand.
     */
    private AppCompatAutoCompleteTextView editSearch;

    /**
     * Labels of the detail panel for the selected product; populateProductDetails rewrites them on
     * every selection.
     */
    private TextView txtRSProdCodeDesc, valueRSDelivery, valueRSBilling, valueRSList, valueRSFinishing;

    /**
     * Three label/value row pairs shared by change rows, delivery frequencies, rent and wash
     * prices and sale price; whichever populate method writes a row last decides what it shows.
     */
    private TextView txtRSChanges1, valueRSChanges1, txtRSChanges2, valueRSChanges2, txtRSChanges3, valueRSChanges3;

    /**
     * Confirms the highlighted product; its click handler is set in initListeners.
     */
    private AccessRestrictedButton btnSelect;

    /**
     * The adapter is replaced both by filterProductList and by populateRecycleView, and
     * onItemClick reads rows through the current adapter, so tap positions always refer to the
     * list on screen, filtered or not.
     */
    private RecyclerView recycleView;
    private NewProductsAdapter recycleViewAdapter;

    /**
     * The first list holds products of predefined contracts and is used only for matching in
     * productInBothPredefinedAndRSCContract; the second holds the products of the contracts being
     * shown and is the source for search filtering. refreshData reloads both on every resume.
     */
    private List<RSContractProdDTO> contractProdListForPredefinedContracts, contractProdList;
    /**
     * Filled by populateProductChangesDetails; populateProductRentWashPrice reads it afterwards
     * and writes only when both this list and prodDelList are empty, so the load order in
     * populateProductDetails matters.
     */
    private List<RSContractProdChngDTO> prodChangeList;
    /**
     * Product whose details fill the panel; refreshData keeps it across resumes while the reloaded
     * list still contains an equal DTO.
     */
    private RSContractProdDTO selectedContractProdDTO;
    /**
     * Filled by populateProductDelFreqDetails on every selection and exposed through
     * getProdDelList.
     */
    private List<RSContractProdDelFDTO> prodDelList;

    /**
     * bottomNewProducts is shown or hidden by productInBothPredefinedAndRSCContract when called
     * with its flag set to true.
     */
    private LinearLayout finishingLayout, layoutChanges1, layoutChanges2, layoutChanges3, bottomNewProducts;

    /**
     * Comma-separated contract ids from the "contractIds" extra; refreshData uses them only when
     * the application's current contract id equals -999.
     */
    private String contractIDs = "";
    /**
     * Loaded in refreshData; populateProductDelFreqDetails and setLastContractAsCurrentContract
     * read it.
     */
    private CustomerDTO currentCustomer;

    /**
     * Read from the intent in onCreate and checked in onBackPressed.
     */
    private boolean calledFromOneOffOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception while reading extras or binding views is logged through RaLog instead of
        // crashing onCreate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_newproducts);

            /*
             * Check if there are passed parameters in the intent calling the activity.
             */
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("contractIds")) {
                    // Stored here but not split until refreshData, because which ids apply is
                    // decided on each resume.
                    contractIDs = getIntent().getExtras().getString("contractIds");
                }

                if(getIntent().hasExtra("calledFromOneOffOrder")) {
                    // Read only when the extra is present, so the field keeps its default false
                    // otherwise.
                    calledFromOneOffOrder = getIntent().getBooleanExtra("calledFromOneOffOrder", false);
                }
            }

            // Android runs onCreate before onResume, so the views bound here exist before
            // refreshData fills them.
            initViews();

        } catch (Exception ex) {
            RaLog.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means products and selection are rebuilt when the user comes
        // back from a billing screen.
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu carries a search item whose action view holds the search box; expanding it
        // starts live filtering and collapsing it restores the full list.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.activity_selectaddproduct_menu, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_seach);
        Utils.showTitleBesideIcon(myActionMenuItem);
        myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The search box is looked up from the action view on each expand, and the watcher
                // added here runs filterProductList on every keystroke.
                editSearch = (AppCompatAutoCompleteTextView) item.getActionView().findViewById(R.id.actvSearch);
                editSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        filterProductList(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                editSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the soft keyboard up so the user can type at once after expanding the
                // search.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                editSearch = (AppCompatAutoCompleteTextView) item.getActionView().findViewById(R.id.actvSearch);
                // Clearing the text fires the watcher added on expand, so filterProductList runs
                // again with no query and the whole list comes back.
                editSearch.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard using the search box's window token, since the action view is
                // collapsing.
                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);



    }

    /**
     * Filter the list based on passed charSequence
     *
     * @param charSequence contains the chars by which the list to be filtered
     */
    private void filterProductList(CharSequence charSequence) {
        // Both the query and each product's min info are lowercased, so matching ignores case; for
        // example, query "TOW" and info "Bath Towel" become "tow" and "bath towel", and the row is
        // kept.
        charSequence = charSequence.toString().toLowerCase();
        ArrayList<RSContractProdDTO> newList = new ArrayList<>();
        //if no search string, default to showing all
        if (contractProdList != null)
            for (int i = 0; i < contractProdList.size(); i++) {
                RSContractProdDTO rsCProd = contractProdList.get(i);
                // Only getContractProductMinInfo is searched, which is the same text shown in
                // txtRSProdCodeDesc.
                String descMinReCategory = rsCProd.getContractProductMinInfo().toLowerCase();

                if (descMinReCategory.contains(charSequence.toString().toLowerCase())) {
                    newList.add(rsCProd);
                }
            }
        // A fresh layout manager and adapter are built for each keystroke over the filtered list,
        // so positions passed to onItemClick index into newList.
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleViewAdapter = new NewProductsAdapter(newList, NewProductsActivity.this);
        recycleView.setAdapter(recycleViewAdapter);
        recycleViewAdapter.notifyDataSetChanged();
        // On an empty result nothing is selected and the panel keeps showing the previous product.
        if (!newList.isEmpty()) {
            // If every filtered product has a predefined match, this returns null and the previous
            // selection stays on the panel.
            selectedContractProdDTO = selectFirstEnabledProduct(newList);
            if (selectedContractProdDTO != null) {
                RouteAssistantApp.setCurrentContractProduct(selectedContractProdDTO.getId());
                populateProductDetails();
            }
        }
    }

    /**
     * Instantiate all elements on actvity
     */
    private void initViews() {

        // Binds every view the populate methods write to; they must all be bound before
        // refreshData runs in onResume.
        txtRSProdCodeDesc = (TextView) findViewById(R.id.txtRSProdCodeDesc);

        valueRSDelivery = (TextView) findViewById(R.id.valueRSDelivery);
        valueRSBilling = (TextView) findViewById(R.id.valueRSBilling);
        valueRSList = (TextView) findViewById(R.id.valueRSList);
        valueRSFinishing = (TextView) findViewById(R.id.valueRSFinishing);

        txtRSChanges1 = (TextView) findViewById(R.id.txtRSChanges1);
        valueRSChanges1 = (TextView) findViewById(R.id.valueRSChanges1);
        txtRSChanges2 = (TextView) findViewById(R.id.txtRSChanges2);
        valueRSChanges2 = (TextView) findViewById(R.id.valueRSChanges2);
        txtRSChanges3 = (TextView) findViewById(R.id.txtRSChanges3);
        valueRSChanges3 = (TextView) findViewById(R.id.valueRSChanges3);

        btnSelect = findViewById(R.id.btnSelect);

        finishingLayout = (LinearLayout) findViewById(R.id.finishingLayout);
        layoutChanges1 = (LinearLayout) findViewById(R.id.layoutChanges1);
        layoutChanges2 = (LinearLayout) findViewById(R.id.layoutChanges2);
        layoutChanges3 = (LinearLayout) findViewById(R.id.layoutChanges3);
        recycleView = (RecyclerView) findViewById(R.id.listNewProducts);
        bottomNewProducts = (LinearLayout) findViewById(R.id.bottomNewProducts);

        // The list size does not depend on its content, so setHasFixedSize lets RecyclerView skip
        // relayout of the list itself when items change.
        recycleView.setHasFixedSize(true);
        // The application context is used here; filterProductList later swaps in a layout manager
        // built with the activity.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycleView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recycleView.addItemDecoration(mDividerItemDecoration);
        recycleView.setItemAnimator(new DefaultItemAnimator());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes this toolbar the action bar, so the menu inflated in onCreateOptionsMenu appears
        // in it.
        setSupportActionBar(toolbar);

        // Listeners are attached last because they capture btnSelect and recycleView, which are
        // bound above.
        initListeners();
    }

    private void initListeners() {
        // Reads selectedContractProdDTO at tap time, which refreshData or a row tap has set
        // beforehand.
        btnSelect.setOnClickListener(view -> {

            // The current customer's consumption points are queried on each tap, so the BM6 check
            // sees the latest database state.
            List<ConsumptionPointDTO> productConsumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDBManager().getAllConsumptionPointsPerCustomer(RouteAssistantApp.getCurrentCustomerID());

            /* If BM6 product and multiple consumption points for customer, selection is not allowed.
             */
            if (selectedContractProdDTO.getBillingScreenId() == BillingScreenDefinitionEnum.BM6.getScreenId() &&
                    productConsumptionPoints.size() > 1) {
                // A BM6 product with two or more consumption points only shows the toast; the
                // current product is not changed and no screen opens.
                CustomToast.showLong(getApplicationContext(),getString(R.string.msgBM6ProductforMultipleConsPointNotAllowed));
            } else {
                RouteAssistantApp.setCurrentContractProduct(selectedContractProdDTO.getId());
                // The customer product id is set to -1L before the next screen opens, so that
                // screen starts from the newly chosen contract product.
                RouteAssistantApp.setCurrentCustomerProductId(-1L);
                goToNextScreen();
            }
        });

        // RecyclerItemClickListener reports taps with the row position, which is resolved through
        // the adapter currently set.
        recycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, recycleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The false flag checks the tapped row without toggling bottomNewProducts; rows
                // that have a predefined-contract match are ignored, so tapping them changes
                // nothing.
                RSContractProdDTO alreadyExistingContractProdDTO = productInBothPredefinedAndRSCContract(recycleViewAdapter.getItem(position), false);
                if (alreadyExistingContractProdDTO == null) {
                    selectedContractProdDTO = recycleViewAdapter.getItem(position);
                    RouteAssistantApp.setCurrentContractProduct(selectedContractProdDTO.getId());
                    // The index is kept so populateRecycleView can scroll back to this row after
                    // the next refresh.
                    RouteAssistantApp.setSelectedContractProductIndex(position);
                    populateProductDetails();
                }
            }

            @Override
            public void onItemLongPress(View view, int position) {
            }
        }));
    }

    /**
     * Which screen to be scheduled to differentiate billing ways
     */
    private void goToNextScreen() {
        // Maps billing screen ids 1 to 12 to one activity each; for example, id 5 opens
        // BM3RentActivity and id 12 opens BM6RentBasedOnUsageActivity.
        Intent nextScreenIntent = null;
        switch ((int) selectedContractProdDTO.getBillingScreenId()) {
            case 1:
                nextScreenIntent = new Intent(getApplicationContext(), BM1DeliveredActivity.class);
                break;
            case 2:
                nextScreenIntent = new Intent(getApplicationContext(), BM1MountedActivity.class);
                break;
            case 3:
                nextScreenIntent = new Intent(getApplicationContext(), BM1GarmentsActivity.class);
                break;
            case 4:
                nextScreenIntent = new Intent(getApplicationContext(), BM2RentBasedOnMinimumActivity.class);
                break;
            case 5:
                nextScreenIntent = new Intent(getApplicationContext(), BM3RentActivity.class);
                break;
            case 6:
                nextScreenIntent = new Intent(getApplicationContext(), BM3RentAndWashActivity.class);
                break;
            case 7:
                nextScreenIntent = new Intent(getApplicationContext(), BM3WashActivity.class);
                break;
            case 8:
                nextScreenIntent = new Intent(getApplicationContext(), BM4SalesActivity.class);
                break;
            case 9:
                nextScreenIntent = new Intent(getApplicationContext(), BM4WashActivity.class);
                break;
            case 10:
                nextScreenIntent = new Intent(getApplicationContext(), BM1DeliveredNoFrequencyActivity.class);
                break;
            case 11:
                nextScreenIntent = new Intent(getApplicationContext(), BM1ServiceActivity.class);
                break;
            case 12:
                nextScreenIntent = new Intent(getApplicationContext(), BM6RentBasedOnUsageActivity.class);
                break;
        }
        // The chosen activity reads the product through RouteAssistantApp, where the select
        // handler stored its id just before this call.
        startActivity(nextScreenIntent);
    }


    /**
     * Refresh data to re-populate the screen and RecyclerView, this is needed when user goes back to this screens.
     */
    private void refreshData() {
        // The customer is reloaded on each resume because the delivery-frequency lookup and the
        // fallback contract lookup both use it.
        currentCustomer = DatabaseHelper.getInstance().getCustomerDBManager().queryForId(RouteAssistantApp.getCurrentCustomerID());
        String[] contractIdsArr;
        //Check if the currentContractId is set
        if (RouteAssistantApp.getCurrentContractId() != -999L) {
            long contractId = RouteAssistantApp.getCurrentContractId();
            // The contract is read back from the database and its id turned into a string, because
            // getContractProducts takes an array of id strings.
            String contractID = String.valueOf(DatabaseHelper.getInstance().getContractDBManager().queryForId(contractId).getId());
            contractIdsArr = new String[1];
            contractIdsArr[0] = contractID;
        } else {
            // With no current contract, the intent ids are used; for example, "12,15" yields two
            // ids whose products are listed together.
            contractIdsArr = contractIDs.split(",");
        }
        // Both lists are reloaded each time, so products with predefined matches are computed
        // against fresh data.
        contractProdListForPredefinedContracts = DatabaseHelper.getInstance().getContractProdDBManager().getContractProductsForPredefinedContracts();
        contractProdList = DatabaseHelper.getInstance().getContractProdDBManager().getContractProducts(contractIdsArr);

        if (contractProdList != null) {
            if (!contractProdList.isEmpty()) {
                // An earlier selection is kept only while the reloaded list still contains it;
                // otherwise the first product without a predefined match is chosen and its details
                // are shown.
                if (selectedContractProdDTO == null || !contractProdList.contains(selectedContractProdDTO)) {
                    selectedContractProdDTO = selectFirstEnabledProduct(contractProdList);
                    if (selectedContractProdDTO != null) {
                        RouteAssistantApp.setCurrentContractProduct(selectedContractProdDTO.getId());
                        populateProductDetails();
                    }
                }
                // Rebuilds the adapter from the full contractProdList and scrolls to the last
                // tapped index.
                populateRecycleView();
            } else if (RouteAssistantApp.getCurrentContractId() != -999L) {
                // With a current contract set but no products for it, the current contract is
                // switched to one of the customer's contracts and this screen closes.
                setLastContractAsCurrentContract();
                finish(); // terminate this activity, no products found for the current contract ID.
            }

        }

    }

    /**
     * The method returns the first enabled product and returns, if all products are disabled returns null
     *
     * @param contractProdList
     * @return The method returns the first enabled product and returns, if all products are disabled returns null.
     */
    private RSContractProdDTO selectFirstEnabledProduct(List<RSContractProdDTO> contractProdList) {
        // Each product is checked with the flag set, so bottomNewProducts is toggled on the way;
        // findFirst stops at the first product without a match, which leaves the bar visible, and
        // if all products match, the last check leaves it invisible. On an empty list the bar is
        // not touched.
        return contractProdList.stream().filter(rsContractProdDTO -> productInBothPredefinedAndRSCContract(rsContractProdDTO, true) == null).findFirst().orElse(null);
    }


    /**
     * For a product of a route-service contract, returns the first product of a non-route-service
     * predefined contract with the same product id, size id and finishing method id; otherwise
     * returns null. Products of other contracts always give null.
     */
    public RSContractProdDTO productInBothPredefinedAndRSCContract(RSContractProdDTO product, boolean enableDisableProduct) {
        RSContractProdDTO predefinedContractProd = null;
        if (product.getContractDTO().isRouteServiceContract()) {
            long productId = product.getProductDTO().getId();
            long sizeId = product.getSizeDTO().getId();
            long finishingMethodId = product.getFinishingMethodDTO().getID();
            predefinedContractProd = contractProdListForPredefinedContracts.stream().filter(rsContractProdDTO -> !rsContractProdDTO.getContractDTO().isRouteServiceContract()
                    && rsContractProdDTO.getProductDTO().getId() == productId
                    && rsContractProdDTO.getSizeDTO().getId() == sizeId
                    && rsContractProdDTO.getFinishingMethodDTO().getID() == finishingMethodId)
                    .findFirst().orElse(null);
        }
        // Only with the flag set is the bottom bar changed: visible when no match was found and
        // invisible when one was.
        if (enableDisableProduct){
            bottomNewProducts.setVisibility(predefinedContractProd == null ? View.VISIBLE : View.INVISIBLE);
        }
        return predefinedContractProd;
    }

    /**
     * Populate the RecyclerView with the search result
     */
    private void populateRecycleView() {
        recycleViewAdapter = new NewProductsAdapter(contractProdList, NewProductsActivity.this);
        recycleView.setAdapter(recycleViewAdapter);
        // The index saved in onItemClick brings the list back to the row last tapped.
        recycleView.getLayoutManager().scrollToPosition(RouteAssistantApp.getSelectedContractProductIndex());
    }

    /**
     * Populate the activity with the data based on selected product
     */
    private void populateProductDetails() {
        // Callers only invoke this with a product selected; filterProductList and refreshData
        // check for null first, and onItemClick takes it from the adapter.
        txtRSProdCodeDesc.setText(selectedContractProdDTO.getContractProductMinInfo());

        finishingLayout.setVisibility(View.GONE);
        // The finishing row is hidden first and shown only when the description is something other
        // than exactly "-".
        if (!"-".equals(selectedContractProdDTO.getFinishingMethodDTO().getFinishingMethodDescription())) {
            finishingLayout.setVisibility(View.VISIBLE);
            valueRSFinishing.setText(selectedContractProdDTO.getFinishingMethodDTO().getFinishingMethodDescription());
        }

        // Delivery and billing labels come from the enums, keyed by the product's screen ids;
        // billing also uses the inventory billing type.
        valueRSDelivery.setText(DeliveryScreenDefinitionEnum.getDescription(selectedContractProdDTO.getDeliveryScreenId()));
        valueRSBilling.setText(BillingScreenDefinitionEnum.getDescription(selectedContractProdDTO.getBillingScreenId(), selectedContractProdDTO.getInventoryBillingType()));
        valueRSList.setText(selectedContractProdDTO.getContractDTO().getDescription());

        // All three extra rows start hidden on each selection so rows from the previous product do
        // not remain, and row 2's value, which many changes hide, is shown again; the populate
        // methods below show only what applies.
        layoutChanges1.setVisibility(View.INVISIBLE);
        layoutChanges2.setVisibility(View.INVISIBLE);
        layoutChanges3.setVisibility(View.INVISIBLE);
        valueRSChanges2.setVisibility(View.VISIBLE);

        // The order matters: changes fill rows first, delivery frequencies overwrite rows 1 to 3
        // when present, rent and wash prices write only if both lists are empty, and the sale
        // price last overwrites row 1. For example, a sale product with rent 3 and sale 12.5, and
        // no changes or frequencies, ends with row 1 showing the sale price.
        populateProductChangesDetails();
        populateProductDelFreqDetails();
        populateProductRentWashPrice();
        populateProductSalePrice();
    }

    /**
     * If the product has sale price, sale price will be populated.
     */
    private void populateProductSalePrice() {
        // Shown only for products whose billing screen is SAL and whose sales price is neither
        // null nor 0.
        if (selectedContractProdDTO.getBillingScreenId() == BillingScreenDefinitionEnum.SAL.getScreenId() &&
                (selectedContractProdDTO.getSalesPrice() != null && selectedContractProdDTO.getSalesPrice() != 0)) {
            layoutChanges1.setVisibility(View.VISIBLE);
            txtRSChanges1.setText(getResources().getString(R.string.txtSale));
            valueRSChanges1.setText(Utils.formatDouble(selectedContractProdDTO.getSalesPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
        }
    }

    /**
     * If the product has rent or wash price or both, rent and wash price will be populated.
     */
    private void populateProductRentWashPrice() {
        // Runs only when neither changes nor delivery frequencies were loaded, since those already
        // filled the rows.
        if ((prodChangeList == null || prodChangeList.isEmpty()) && (prodDelList == null || prodDelList.isEmpty())) {
            // Both prices nonzero fill rows 1 and 2; one nonzero price fills row 1 only, for
            // example rent 4 and wash 0 show only "Rental" with 4 formatted to
            // getNoOfPriceDecimals places.
            if (selectedContractProdDTO.getRentPrice() != null && selectedContractProdDTO.getRentPrice() != 0 && selectedContractProdDTO.getWashPrice() != null && selectedContractProdDTO.getWashPrice() != 0) {
                layoutChanges1.setVisibility(View.VISIBLE);
                layoutChanges2.setVisibility(View.VISIBLE);
                txtRSChanges1.setText(getResources().getString(R.string.txtRental));
                valueRSChanges1.setText(Utils.formatDouble(selectedContractProdDTO.getRentPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
                txtRSChanges2.setText(getResources().getString(R.string.txtWash));
                valueRSChanges2.setText(Utils.formatDouble(selectedContractProdDTO.getWashPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
            } else if (selectedContractProdDTO.getRentPrice() != null && selectedContractProdDTO.getRentPrice() != 0) {
                layoutChanges1.setVisibility(View.VISIBLE);
                txtRSChanges1.setText(getResources().getString(R.string.txtRental));
                valueRSChanges1.setText(Utils.formatDouble(selectedContractProdDTO.getRentPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
            } else if (selectedContractProdDTO.getWashPrice() != null && selectedContractProdDTO.getWashPrice() != 0) {
                layoutChanges1.setVisibility(View.VISIBLE);
                txtRSChanges1.setText(getResources().getString(R.string.txtWash));
                valueRSChanges1.setText(Utils.formatDouble(selectedContractProdDTO.getWashPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
            }
        }
    }

    /**
     * If the product has delivery frequency, the details will be populated.
     */
    private void populateProductDelFreqDetails() {
        // Delivery frequencies are loaded for currentCustomer on every selection and stored in the
        // field that populateProductRentWashPrice and getProdDelList read.
        prodDelList = DatabaseHelper.getInstance().getContractProdDelFDBManager().getContractProductDelFreqs(currentCustomer);

        if (prodDelList != null && !prodDelList.isEmpty()) {
            layoutChanges1.setVisibility(View.VISIBLE);
            // Entries 0, 1 and 2 fill rows 1, 2 and 3 in that order, and any entries after the
            // third are not shown.
            txtRSChanges1.setText(DeliveryFrequencyDTO.getDescription(prodDelList.get(0).getDeliveryFrequency()));
            valueRSChanges1.setText(Utils.formatDouble(prodDelList.get(0).getRentPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
            try {
                layoutChanges2.setVisibility(View.VISIBLE);
                txtRSChanges2.setText(DeliveryFrequencyDTO.getDescription(prodDelList.get(1).getDeliveryFrequency()));
                valueRSChanges2.setText(Utils.formatDouble(prodDelList.get(1).getRentPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
            } catch (IndexOutOfBoundsException ex) {
                layoutChanges2.setVisibility(View.INVISIBLE);
            }
            try {
                layoutChanges3.setVisibility(View.VISIBLE);
                txtRSChanges3.setText(DeliveryFrequencyDTO.getDescription(prodDelList.get(2).getDeliveryFrequency()));
                valueRSChanges3.setText(Utils.formatDouble(prodDelList.get(2).getRentPrice(), RouteAssistantApp.getNoOfPriceDecimals()));
            } catch (IndexOutOfBoundsException ex) {
                layoutChanges3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * If the product has changes details, this changes details will be populated.
     */
    private void populateProductChangesDetails() {
        // Reloaded on every selection, and the result also decides whether
        // populateProductRentWashPrice writes anything.
        prodChangeList = DatabaseHelper.getInstance().getContractProdChngDBManager().getContractProductChanges();
        if (prodChangeList != null && !prodChangeList.isEmpty()) {
            // With more than three changes only the first and last are shown, with "...." in
            // between, e.g. five rows show row 0, "....", row 4. The value of row 2 is hidden with
            // GONE; populateProductDetails shows it again on the next selection.
            if (prodChangeList.size() > 3) {
                layoutChanges1.setVisibility(View.VISIBLE);
                layoutChanges2.setVisibility(View.VISIBLE);
                layoutChanges3.setVisibility(View.VISIBLE);
                // A changes value of -1 shows the txtAll string; any other value shows the number
                // followed by the txtRSChanges label, for example 2 gives "2 " plus that label.
                txtRSChanges1.setText(prodChangeList.get(0).getChanges() == -1 ? getResources().getString(R.string.txtAll) : prodChangeList.get(0).getChanges() + " " + getResources().getString(R.string.txtRSChanges));
                double rentalPrice = prodChangeList.get(0).getRentPrice();
                valueRSChanges1.setText(Utils.formatDouble(rentalPrice, RouteAssistantApp.getNoOfPriceDecimals()));
                txtRSChanges2.setText("....");
                valueRSChanges2.setVisibility(View.GONE);
                txtRSChanges3.setText(prodChangeList.get(prodChangeList.size()-1).getChanges() == -1 ? getResources().getString(R.string.txtAll) : prodChangeList.get(prodChangeList.size()-1).getChanges() + " " + getResources().getString(R.string.txtRSChanges));
                rentalPrice = prodChangeList.get(prodChangeList.size()-1).getRentPrice();
                valueRSChanges3.setText(Utils.formatDouble(rentalPrice, RouteAssistantApp.getNoOfPriceDecimals()));
            } else {
                // With one to three entries each gets its own row; for a single entry, get(1) and
                // get(2) throw, leaving rows 2 and 3 invisible.
                layoutChanges1.setVisibility(View.VISIBLE);
                txtRSChanges1.setText(prodChangeList.get(0).getChanges() == -1 ? getResources().getString(R.string.txtAll) : prodChangeList.get(0).getChanges() + " " + getResources().getString(R.string.txtRSChanges));
                double rentalPrice = prodChangeList.get(0).getRentPrice();
                valueRSChanges1.setText(Utils.formatDouble(rentalPrice, RouteAssistantApp.getNoOfPriceDecimals()));

                try {
                    layoutChanges2.setVisibility(View.VISIBLE);
                    txtRSChanges2.setText(prodChangeList.get(1).getChanges() == -1 ? getResources().getString(R.string.txtAll) : prodChangeList.get(1).getChanges() + " " + getResources().getString(R.string.txtRSChanges));
                    rentalPrice = prodChangeList.get(1).getRentPrice();
                    valueRSChanges2.setText(Utils.formatDouble(rentalPrice, RouteAssistantApp.getNoOfPriceDecimals()));
                } catch (IndexOutOfBoundsException ex) {
                    layoutChanges2.setVisibility(View.INVISIBLE);
                }

                try {
                    layoutChanges3.setVisibility(View.VISIBLE);
                    txtRSChanges3.setText(prodChangeList.get(2).getChanges() == -1 ? getResources().getString(R.string.txtAll) : prodChangeList.get(2).getChanges() + " " + getResources().getString(R.string.txtRSChanges));
                    rentalPrice = prodChangeList.get(2).getRentPrice();
                    valueRSChanges3.setText(Utils.formatDouble(rentalPrice, RouteAssistantApp.getNoOfPriceDecimals()));
                } catch (IndexOutOfBoundsException ex) {
                    layoutChanges3.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * getting the list of delivery frequency of products
     * @return delivery frequency list
     */
    public List<RSContractProdDelFDTO> getProdDelList() {
        // Returns the list loaded by the last populateProductDelFreqDetails call, or null before
        // any product has been shown.
        return prodDelList;
    }

    /**
     * Called by refreshData just before finish when the current contract has no products; it loads
     * the customer's contracts, passing isAllowNonContractProducts, and leaves the current
     * contract unchanged when none come back.
     */
    private void setLastContractAsCurrentContract() {
        List<RSContractDTO> contractsForCustomerID = DatabaseHelper.getInstance()
                .getContractDBManager()
                .getAllContractForCustomerID(currentCustomer.getId(), currentCustomer.isAllowNonContractProducts());
        //set the first returned contract as current contract
        if (contractsForCustomerID != null && !contractsForCustomerID.isEmpty()) {
            RouteAssistantApp.setCurrentContract(contractsForCustomerID.get(0).getId());
        }
    }

    @Override
    public void onBackPressed() {
        // Only one-off order callers receive RESULT_OK; other callers get the default result of a
        // finished activity.
        if (calledFromOneOffOrder) setResult(RESULT_OK);
        super.onBackPressed();
    }
}
