/*
 * Opens the billing method screen for BM1_SERVICE through its superclass.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM1ServiceActivity extends BillingMethodActivity {

    public BM1ServiceActivity() {
        super(BillingScreenDefinitionEnum.BM1_SERVICE);
    }
}
