/*
 * Each subclass fixes its billing screen in a no-argument constructor. onCreate reads the current
 * contract product by the ID kept in RouteAssistantApp, builds a title from the screen ID and the
 * product's inventory billing type, and shows that title as the window title, in a text field, and
 * next to the product's summary.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;
import abs.ra.dao.RSContractProdDTO;
import abs.ra.db.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen that NewProductsActivity opens for a billing method: it shows the method and the
 * current contract product.
 */
public abstract class BillingMethodActivity extends Activity {

    private final BillingScreenDefinitionEnum billingScreen;

    protected BillingMethodActivity(BillingScreenDefinitionEnum billingScreen) {
        this.billingScreen = billingScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_method);

        // setCurrentContractProduct must be called before this screen opens, because the product
        // is read by that ID.
        RSContractProdDTO contractProduct = DatabaseHelper.getInstance().getContractProdDBManager().queryForId(RouteAssistantApp.getCurrentContractProductId());
        // For BM3_RENT (screen 5) with inventory billing type 1, the title is "Rent on inventory
        // (contract inventory)"; for other screens the type is ignored.
        String title = BillingScreenDefinitionEnum.getDescription(billingScreen.getScreenId(), contractProduct.getInventoryBillingType());
        setTitle(title);
        ((TextView) findViewById(R.id.txtBillingMethod)).setText(title);
        ((TextView) findViewById(R.id.txtBillingContractProduct)).setText(contractProduct.getContractProductMinInfo());
    }
}
