/*
 * Opens the billing method screen for SAL, the sales method.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM4SalesActivity extends BillingMethodActivity {

    public BM4SalesActivity() {
        super(BillingScreenDefinitionEnum.SAL);
    }
}
