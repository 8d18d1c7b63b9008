/*
 * Opens the billing method screen for BM1_MOUNTED through its superclass.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM1MountedActivity extends BillingMethodActivity {

    public BM1MountedActivity() {
        super(BillingScreenDefinitionEnum.BM1_MOUNTED);
    }
}
