/*
 * Opens the billing method screen for BM1_GARMENTS through its superclass.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM1GarmentsActivity extends BillingMethodActivity {

    public BM1GarmentsActivity() {
        super(BillingScreenDefinitionEnum.BM1_GARMENTS);
    }
}
