/*
 * Opens the billing method screen for BM3_RENT, the inventory rent.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM3RentActivity extends BillingMethodActivity {

    public BM3RentActivity() {
        super(BillingScreenDefinitionEnum.BM3_RENT);
    }
}
