/*
 * Records containers that a customer returns at the current stop, taking each ID code from the
 * keyboard or from a camera scan. A code flows from scanAction, which validates it, to
 * scanContainer, which compares the code's latest unload and pick-up transactions, load records
 * and customer containers. From that it either saves a pick-up transaction of type 213 at once,
 * asks a yes/no question, or only shows a warning. Yes/no answers return through actionYes and
 * actionNo, which dispatch on currentActionCallForYesNoDialog, so that field must be set before
 * the dialog opens. Every save or undo ends in refreshData, which reloads the list and the item
 * counter.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.customviews.AutoResizeTextView;
import abs.ra.dao.ContainerDTO;
import abs.ra.dao.ContainerTypeDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.TransportItemDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.fragment.QuestionYesNoDialog;
import abs.ra.fragment.SimpleMessageDialog;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.PermissionsUtil;
import abs.ra.util.Utils;
import abs.ra.zxing.ZXingScannerActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Implements the yes/no dialog listener and the permission listener so that QuestionYesNoDialog
 * and PermissionsUtil can call back into this activity.
 */
public class ScanReturnedContainersActivity extends AppCompatActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener, PermissionsUtil.PermissionListener{

    /**
     * Status codes for changeStatus; each one selects the text and the background drawable of the
     * status label.
     */
    private static final int MESSAGE_OKAY = 1;
    private static final int MESSAGE_NOT_FOUND = 2;
    private static final int MESSAGE_ALREADY_SCANNED = 3;
    private static final int MESSAGE_LENGTH_NOT_VALID = 4;
    private static final int CLEAR = 5;
    private static final int MESSAGE_JUST_DELIVERED = 6;

    /**
     * Records only the last show or hide done by the keyboard image on this screen, not the real
     * keyboard state.
     */
    private boolean keyboardDisplayed;
    private AutoResizeTextView scanMessage;
    private EditText etScannedID;
    private TextView txtNoItemsScannedValue;
    private TextView txtLastScannedItemValue;
    private ListView listViewScannedContainers;
    private ScannedContainersAdapter scannedContainersAdapter;
    private ImageView keyboardImage;
    /**
     * Set by scanContainer before it branches, so actionYes and
     * createAndStartThreadToScanContainers act on the code that raised the dialog.
     */
    private String lastIDCodeScanned=null;
    /**
     * Guards showQuestionYesNoDialog so that only one yes/no dialog is open at a time; actionYes
     * and actionNo reset it. Simple message dialogs ignore it.
     */
    private boolean isMessageShown=false;

    private StopDTO currentStop;
    private RouteDTO currentRoute;
    /**
     * Loaded once in onCreate; refreshData works on its own local list and does not update this
     * field.
     */
    private List<TransactionDTO> scannedTransactions;
    private TransactionDTO selectedTransactionForCancel;

    /**
     * Action for the pending yes/no answer: 1 is a container just delivered at this stop, 2 is one
     * unloaded elsewhere or an unknown ID, 3 rescans the last code, 4 undoes a scan.
     */
    private int currentActionCallForYesNoDialog;

    private final static String TAG = ScanReturnedContainersActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_returned_containers);

        TextView txtCustomerName=(TextView)findViewById(R.id.txtCustomerNameHeader);
        TextView txtAccountNo=(TextView)findViewById(R.id.txtAccountNoHeader);
        txtLastScannedItemValue=(TextView)findViewById(R.id.txtLastScannedIDValue);
        scanMessage = (AutoResizeTextView) findViewById(R.id.msgScanningStatus);
        etScannedID=(EditText)findViewById(R.id.txtIDCode);
        keyboardImage=(ImageView)findViewById(R.id.imageButton1);
        txtNoItemsScannedValue =(TextView) findViewById(R.id.txtItemsCounter);

        // The stop and route are read by the ids the application holds as current, and they are
        // used straight away in the following lines.
        currentStop = DatabaseHelper.getInstance().getStopDbMgr().queryForId(RouteAssistantApp.getCurrentStopID());
        currentRoute = DatabaseHelper.getInstance().getRouteDbMgr().queryForId(RouteAssistantApp.getCurrentRouteID());

        txtCustomerName.setText(currentStop.getCustomername());
        txtAccountNo.setText(String.valueOf(currentStop.getCustomerNumber()));
        etScannedID.setText(null);
        // Manual entry is enabled only when the stop's access mode is 0.
        etScannedID.setEnabled(currentStop.getAccessMode()==0);

        // Type 213 is the pick-up transaction type that savePickUpBarcodeTransaction writes.
        scannedTransactions = DatabaseHelper.getInstance().getTransactionDBManager().getScannedReturnedContainers(
                currentRoute.getOriginalRouteID(), currentStop.getId(), 213);

        if(!scannedTransactions.isEmpty()){
            // Long2 holds the container type id; 0 means no container matched the code, so
            // String2, shown as the type, is replaced by the localized Unknown text.
            scannedTransactions.stream()
                    .filter(dto -> dto.getLong2().longValue() == 0)
                    .forEach(dto -> dto.setString2(getResources().getString(R.string.txtUnknown)));

            // The list is built here only when rows exist; refreshData builds it again in every
            // case.
            initScannedTransactionListView();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // refreshData must run before initializeActions, because it assigns
        // listViewScannedContainers, which stays null here when no rows were found, and
        // initializeActions attaches the long-click listener to it.
        refreshData();
        initializeActions();
    }

    /**
     * Reloads the type 213 transactions for the route's local id and the stop, marks unknown
     * types, sets the counter and installs a new adapter. Called from onCreate, after a save
     * inside the database transaction, and after an undo.
     */
    private void refreshData() {
        List<TransactionDTO> scannedTransactions = DatabaseHelper.getInstance().getTransactionDBManager().getScannedReturnedContainers(
                currentRoute.getId(), currentStop.getId(), 213);

        scannedTransactions.stream()
                .filter(dto -> dto.getLong2().longValue() == 0)
                .forEach(dto -> dto.setString2(getResources().getString(R.string.txtUnknown)));

        txtNoItemsScannedValue.setText(String.valueOf(scannedTransactions.size()));

        scannedContainersAdapter = new ScannedContainersAdapter(getApplicationContext(), this, scannedTransactions);
        listViewScannedContainers = (ListView) findViewById(R.id.transactionsList);
        listViewScannedContainers.setAdapter(scannedContainersAdapter);

        scannedContainersAdapter.transactionList = scannedTransactions;

        // runOnUiThread runs the block immediately when already on the UI thread and otherwise
        // posts it.
        runOnUiThread(() -> {
            scannedContainersAdapter.notifyDataSetChanged();
        });
    }

    // Implement the OnCreateOptionsMenu method to populate toolbar with menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera_scan, menu);
        Utils.showTitleBesideIcon(menu.findItem(R.id.action_camera_scan));
        return super.onCreateOptionsMenu(menu);
    }

    // Set whether an options item is visible.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_camera_scan);
        // The camera item is shown only when the device reports the camera feature.
        item.setVisible(isCameraAvailable());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Check which item has been called and act accordingly.
        if (item.getItemId() == R.id.action_camera_scan) {
            if(isCameraAvailable()) {
                // PermissionsUtil checks the camera permission; on grant onPermissionGranted opens
                // the scanner, and the code comes back through onActivityResult.
                PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_CAMERA);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeActions() {
        // Any editor action, whatever its actionId, scans the trimmed text; returning false lets
        // the input method's default handling go on.
        etScannedID.setOnEditorActionListener((view, actionId, event) -> {
            String text=etScannedID.getText().toString().trim();
            scanAction(text);

            return false;
        });

        // Each touch event flips between forcing the soft keyboard open and hiding it by the
        // image's window token.
        keyboardImage.setOnTouchListener((view, event) -> {
            if(!keyboardDisplayed) {
                Utils.showKeyboardForced(this);
               keyboardDisplayed=true;
            }else{
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keyboardImage.getWindowToken(), 0);
                keyboardDisplayed=false;
            }

            return false;
        });

        // Long-pressing a row sets action 4, keeps the row for actionYes, and asks for
        // confirmation using its String2 (type text) and String1 (ID code).
        listViewScannedContainers.setOnItemLongClickListener((adapterView, view, position, l) -> {
            currentActionCallForYesNoDialog=4;
            selectedTransactionForCancel=(TransactionDTO)listViewScannedContainers.getItemAtPosition(position);

            showQuestionYesNoDialog(getResources().getString(R.string.msgUndoScan)+" "+selectedTransactionForCancel.getString2()+" "+selectedTransactionForCancel.getString1());

            return true;
        });
    }

    /**
     * Ignores null or blank text. The thread first clears the status and the field on the UI
     * thread, waits 200 ms, then posts both validation and scanContainer back to the UI thread, so
     * the database work runs there and the thread only adds the delay.
     */
    private void scanAction(String text) {
        if(text != null && !"".equals(text.trim())) {
            final String idCode = text.trim();

            Thread scanThread=new Thread() {
                @Override
                public void run() {
                    try{
                        runOnUiThread(() -> {
                            changeStatus(CLEAR);
                            etScannedID.setText(null);
                            etScannedID.requestFocus();
                            // This shows the previous code, because lastIDCodeScanned is updated
                            // only later, in scanContainer.
                            txtLastScannedItemValue.setText(lastIDCodeScanned);
                        });
                        Thread.sleep(200);

                        runOnUiThread(() -> {
                            // A code counts as valid only if isPrimaryIDInRangeForPackType accepts
                            // it for pack type 3; otherwise the length-not-valid status is shown.
                            boolean containerIDCodeIsValid = DatabaseHelper.getInstance().getUniqueIdConfigDBManager().isPrimaryIDInRangeForPackType(idCode, 3);
                            // If container ID code is valid
                            if(containerIDCodeIsValid) {
                                // Handle this container
                                scanContainer(idCode);
                            }
                            // If container ID code is NOT valid
                            else {
                                // Signal that the length of ID Code is not valid
                                changeStatus(MESSAGE_LENGTH_NOT_VALID);
                                etScannedID.setText(null);
                                etScannedID.requestFocus();
                            }
                        });

                    }catch(InterruptedException e){
                        RaLog.e(TAG, e);
                    }
                }
            };

            scanThread.start();
        }
    }

    /**
     * Decides by comparing creation timestamps. Pick-up at 100 and unload at 50 gives already
     * scanned. Unload at 200 and pick-up at 100 gives just delivered plus a question. With no
     * unload, a container of this customer and no load for this stop, the pick-up is saved at
     * once. A load for another customer's stop only warns. All else asks to accept an unknown ID.
     * With both timestamps equal, neither of the first two branches matches and the checks fall
     * through.
     */
    private void scanContainer(String idCode) {
        TransactionDTO lastUnloadTransaction = DatabaseHelper.getInstance().getTransactionDBManager().getUnloadTransForTransportItemIDCode(idCode);
        TransactionDTO lastPickUpTransaction = DatabaseHelper.getInstance().getTransactionDBManager().getPickUpTransForTransportItemIDCode(idCode);
        TransportItemDTO lastLoadForThisStop = DatabaseHelper.getInstance().getTransportItemsDBManager().getTransportItemByCodeForStop(idCode, currentStop.getId());
        TransportItemDTO lastLoadWithThisIDCode = DatabaseHelper.getInstance().getTransportItemsDBManager().getTransportItemByCode(idCode);
        ContainerDTO customerContainer = DatabaseHelper.getInstance().getContainerDBManager().getContainerByIDCodeForCustomer(idCode, currentStop.getCustomerID());

        // Stored before any branch so that a later yes answer or rescan uses this code.
        this.lastIDCodeScanned = idCode;

        if(lastPickUpTransaction!=null && (lastUnloadTransaction==null || lastPickUpTransaction.getCreationTimestamp()>lastUnloadTransaction.getCreationTimestamp())){
            changeStatus(MESSAGE_ALREADY_SCANNED);
            etScannedID.setText(null);
            etScannedID.requestFocus();
        } else if(lastUnloadTransaction!=null&&(lastPickUpTransaction==null ||  lastUnloadTransaction.getCreationTimestamp()>lastPickUpTransaction.getCreationTimestamp())){
            changeStatus(MESSAGE_JUST_DELIVERED);
            etScannedID.setText(null);
            etScannedID.requestFocus();

            // Equal stop ids mean the container was unloaded at this very stop, so the type comes
            // from this stop's load. Otherwise the type comes from any load with the code. Without
            // a load, id 0 is queried, and a type id of 0 shows the unknown-type text.
            if (currentStop.getOriginalID() == lastUnloadTransaction.getStopID().longValue()) {
                ContainerTypeDTO containerType = DatabaseHelper.getInstance().getContainerTypeDBManager().queryForId(lastLoadForThisStop != null ? lastLoadForThisStop.getContainerType().getId() : 0L);
                currentActionCallForYesNoDialog=1;
                showQuestionYesNoDialog(getResources().getString(R.string.msgJustDelivered)+". "+getResources().getString(R.string.msgAreYouSureYouWantToReturn)+" "+ (containerType.getId() == 0L ? getResources().getString(R.string.unknownContainerType) : containerType.getDescription())+"?");
            } else {
                ContainerTypeDTO containerType=DatabaseHelper.getInstance().getContainerTypeDBManager().queryForId(lastLoadWithThisIDCode != null ? lastLoadWithThisIDCode.getContainerType().getId() : 0L);
                currentActionCallForYesNoDialog=2;
                showQuestionYesNoDialog(getResources().getString(R.string.msgThisContainerWasUnloaded)+"\n"+getResources().getString(R.string.msgAreYouSureYouWantToReturn)+" "+(containerType.getId()==0L ? getResources().getString(R.string.unknownContainerType) : containerType.getDescription())+"?");
            }
        } else if(lastUnloadTransaction==null && customerContainer !=null){
            // A container of this customer that has a load for this stop and no unload is only
            // reported as due for delivery here; nothing is saved.
            if(lastLoadForThisStop!=null){
                showSimpleMessageDialog(getResources().getString(R.string.msgShouldBeDeliverToThisCustomer));
            } else {
                changeStatus(MESSAGE_OKAY);
                etScannedID.setText(null);
                etScannedID.requestFocus();
                createPickUpTransaction(lastIDCodeScanned);
            }

        } else if(lastLoadWithThisIDCode!=null && lastLoadWithThisIDCode.getStop().getCustomerID()!=currentStop.getCustomerID()){
            showSimpleMessageDialog(getResources().getString(R.string.msgShouldBeDelivered)+" "+lastLoadWithThisIDCode.getStop().getCustomername()+" . "+getResources().getString(R.string.msgCannotScan));
        } else {
            currentActionCallForYesNoDialog=2;
            showQuestionYesNoDialog(getResources().getString(R.string.titleContainerIDNotFound)+". "+getResources().getString(R.string.msgDoYOuWantToAcceptTheID));
        }
    }

    /**
     * Opens a yes/no dialog titled as a warning; the answer reaches actionYes or actionNo through
     * the listener interface.
     */
    private void showQuestionYesNoDialog(String message) {
        if(isMessageShown==false){
            QuestionYesNoDialog dialog = new QuestionYesNoDialog();
            Bundle bundle=new Bundle();
            bundle.putString("PARAM_TITLE", getResources().getString(R.string.titleWarning));
            bundle.putString("PARAM_MESSAGE", message);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "");

            isMessageShown=true;
        }
    }

    /**
     * Shows a warning with one button; it sets no pending action and leaves isMessageShown
     * unchanged.
     */
    private void showSimpleMessageDialog(String message) {
        SimpleMessageDialog dialog = new SimpleMessageDialog();
        Bundle bundle=new Bundle();
        bundle.putString("PARAM_TITLE", getResources().getString(R.string.titleWarning));
        bundle.putString("PARAM_MESSAGE", message);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; a code outside the switch
     * leaves the label unchanged.
     */
    private void changeStatus(int message) {
        runOnUiThread(() -> {
            switch(message) {
                case MESSAGE_OKAY:
                    scanMessage.setText(getResources().getString(R.string.msgOkay));
                    scanMessage.setBackgroundResource(R.drawable.tv_rounded_corners_okay);
                    break;
                case MESSAGE_NOT_FOUND:
                    scanMessage.setText(getResources().getString(R.string.msgNotFound));
                    scanMessage.setBackgroundResource(R.drawable.tv_rounded_corners_nf);
                    break;
                case MESSAGE_ALREADY_SCANNED:
                    scanMessage.setText(getResources().getString(R.string.msgAlreadyScanned));
                    scanMessage.setBackgroundResource(R.drawable.tv_rounded_corners_as);
                    break;
                case MESSAGE_LENGTH_NOT_VALID:
                    scanMessage.setText(getResources().getString(R.string.msgLengthNotValid));
                    scanMessage.setBackgroundResource(R.drawable.tv_rounded_corners_nf);
                    break;
                case CLEAR:
                    scanMessage.setText(null);
                    scanMessage.setBackgroundResource(R.drawable.tv_rounded_corners);
                    break;
                case MESSAGE_JUST_DELIVERED:
                    scanMessage.setText(getResources().getString(R.string.msgJustDelivered));
                    scanMessage.setBackgroundResource(R.drawable.tv_rounded_corners_as);
                    break;
            }
        });
    }

    /**
     * Saves the pick-up, removes the stop's signature transaction if one exists, and reloads the
     * list inside one database transaction, so an SQLException undoes all of it; the exception is
     * only logged and the screen gets no message.
     */
    private void createPickUpTransaction(String lastIDCodeScanned) {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
                savePickUpBarcodeTransaction(lastIDCodeScanned);

                DatabaseHelper.getInstance().getTransactionDBManager().deleteStopSignatureTransactionIfExists(currentStop.getId());
                refreshData();

                return null;
            });

        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Builds a type 213 transaction for the current stop, route, device and user, with String1
     * holding the code. Returns true only when createOrUpdate reports exactly one changed line;
     * createPickUpTransaction ignores this result.
     */
    private boolean savePickUpBarcodeTransaction(String lastIDCodeScanned) {
        TransactionDTO pickUpTransaction = new TransactionDTO();
        pickUpTransaction.setType(213);
        pickUpTransaction.setStatus(0);
        pickUpTransaction.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
        pickUpTransaction.setStopID(currentStop.getOriginalID());
        pickUpTransaction.setStopDto(currentStop);
        pickUpTransaction.setMobileDeviceData(new MobileDeviceDataDTO(RouteAssistantApp.getCurrentMobileDeviceID()));
        pickUpTransaction.setSystemUserID(RouteAssistantApp.getCurrentSystemUserID());
        pickUpTransaction.setRouteID(currentRoute.getOriginalRouteID());
        pickUpTransaction.setRouteDto(currentRoute);
        pickUpTransaction.setLongDate1(ABSDateUtils.getLocalDateTimeLong());
        pickUpTransaction.setString1(lastIDCodeScanned);

        ContainerDTO container = DatabaseHelper.getInstance().getContainerDBManager().getContainerByIDCode(lastIDCodeScanned);
        if (container != null) {
            // Long2 takes the container's type id, or 0 when no container has this code, which
            // refreshData later shows as Unknown.
            pickUpTransaction.setLong2(container.getContainerTypeID().getId());
        } else {
            pickUpTransaction.setLong2(0L);
        }

        // The status set to 0 above is overwritten here, so the row is saved with status 1.
        pickUpTransaction.setStatus(1);
        boolean success = false;
        Dao.CreateOrUpdateStatus status = DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(pickUpTransaction);

        if(status != null && status.getNumLinesChanged() == 1) {
            success = true;
        }

        return success;
    }

    /**
     * Binds a new adapter over the list loaded in onCreate.
     */
    private void initScannedTransactionListView() {
        scannedContainersAdapter = new ScannedContainersAdapter(getApplicationContext(), this, scannedTransactions);
        listViewScannedContainers = (ListView) findViewById(R.id.transactionsList);
        listViewScannedContainers.setAdapter(scannedContainersAdapter);
    }

    /**
     * Dispatches on the action chosen before the dialog opened; in every case it then clears the
     * field, refocuses it and allows the next yes/no dialog.
     */
    @Override
    public void actionYes() {

        switch (currentActionCallForYesNoDialog) {
            case 1:
            case 2:
                createPickUpTransaction(lastIDCodeScanned);
                break;
            case 3:
                createAndStartThreadToScanContainers();
                break;
            case 4:
                // The undo deletes the row by id outside a database transaction and then reloads
                // the list and counter.
                DatabaseHelper.getInstance().getTransactionDBManager().deleteById(selectedTransactionForCancel.getId());
                refreshData();
                break;
        }

        etScannedID.setText(null);
        etScannedID.requestFocus();
        isMessageShown=false;
    }

    /**
     * Same clear, 200 ms delay and UI-thread post as scanAction, but it skips validation and
     * rescans lastIDCodeScanned.
     */
    private void createAndStartThreadToScanContainers() {
        Thread scanThread = new Thread() {
            @Override
            public void run() {
                try{
                    runOnUiThread(() -> {
                        changeStatus(CLEAR);
                        etScannedID.setText(null);
                        etScannedID.requestFocus();
                    });
                    Thread.sleep(200);

                    runOnUiThread(() -> {
                        scanContainer(lastIDCodeScanned);
                    });
                }catch(InterruptedException e){
                    RaLog.e(TAG, e);
                }
            }
        };

        scanThread.start();
    }

    @Override
    public void actionNo() {
        etScannedID.setText(null);
        etScannedID.requestFocus();
        isMessageShown=false;
    }

    /**
     * The scanner returns the code as the SCAN_RESULT extra; firing IME_ACTION_DONE runs the
     * editor listener and so scanAction. The super call runs for every result, including cancelled
     * ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode == RESULT_OK) {
            etScannedID.setText(intent.getStringExtra("SCAN_RESULT"));
            etScannedID.selectAll();
            Utils.playScanningSound();

            etScannedID.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean isCameraAvailable(){
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil) {
        // Start zxing scanner activity and scan a barcode
        ZXingScannerActivity.openZXingScannerActivity(this);
    }

    /**
     * Forwards the permission results to PermissionsUtil, which calls onPermissionGranted when the
     * camera request is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_CAMERA);
    }

}
