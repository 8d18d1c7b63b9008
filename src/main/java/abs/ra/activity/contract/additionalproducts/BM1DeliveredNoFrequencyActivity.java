/*
 * Opens the billing method screen for BM1_DELIVERED_NO_FREQUENCY, the delivered-piece method
 * without frequency.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM1DeliveredNoFrequencyActivity extends BillingMethodActivity {

    public BM1DeliveredNoFrequencyActivity() {
        super(BillingScreenDefinitionEnum.BM1_DELIVERED_NO_FREQUENCY);
    }
}
