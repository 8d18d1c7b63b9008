/*
 * Reads soil ticket lines of the current stop with raw SQL. One method builds SoilCountProduct
 * items, taking code and description from an active customer product when non-empty and from the
 * product otherwise, and attaching any type 403 transaction linked by LONG1; the other tells
 * whether lines with AUTOSOIL 0 still lack such a transaction. Both take the current stop, and the
 * first also the current route, from RouteAssistantApp.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.SoilCountProduct;
import abs.ra.dao.SoilTicketLineDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SoilTicketLineDBManager extends RaBaseDaoImpl<SoilTicketLineDTO, Long> {

	public static final String TAG = SoilTicketLineDBManager.class.getName();
	/**
	 * Bound as the AUTOSOIL value when looking for lines that still need a count.
	 */
	public static final int SOILTICKET_AUTOSOIL = 0;
	
	public SoilTicketLineDBManager(Class<SoilTicketLineDTO> dataClass) throws SQLException {
		super(dataClass);
	}
    
    public SoilTicketLineDBManager(ConnectionSource connectionSource, Class<SoilTicketLineDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
	public List<SoilCountProduct> getSoilCountProductList() {
		List<SoilCountProduct> result = new ArrayList<SoilCountProduct>();
		try {
			String query = "select distinct ST.ID,\n" +
					"       IFNULL(case CP.CUSTOMCODE\n" +
					"              when '' then null\n" +
					"              else CP.CUSTOMCODE\n" +
					"              end, P.PRODUCTCODE) as PRODUCTCODE,\n" +
					"       IFNULL(case CP.CUSTOMDESCRIPTION\n" +
					"              when '' then null\n" +
					"              else CP.CUSTOMDESCRIPTION\n" +
					"              end, P.PRODUCTDESCRIPTION) as PRODUCTDESCRIPTION,\n" +
					"       Z.SIZEDESCRIPTION,\n" +
					"       ST.INVENTORY,\n" +
					"       ST.AUTOSOIL,\n" +
					"       T.ID,\n" +
					"       CP.BILLINGSCREENID, \n" +
					"       CP.SYSREPLPERC \n" +
					"  from SOILTICKETLINEDTO ST\n" +
					"  join STOPDTO S\n" +
					"    on ST.STOPDTO_ID = S.ID\n" +
					"  join PRODUCTDTO P\n" +
					"    on P.ID = ST.PRODUCTDTO_ID\n" +
					"  join SIZEDTO Z\n" +
					"    on Z.ID = ST.SIZEDEFINITIONDTO_ID\n" +
					"  left outer join CUSTOMERPRODUCTDTO CP\n" +
					"    on (CP.CUSTOMER_ID = S.CUSTOMERID and\n" +
					"       CP.PRODUCTDTO_ID = ST.PRODUCTDTO_ID and\n" +
					"       CP.SIZEDTO_ID = ST.SIZEDEFINITIONDTO_ID and\n" +
					"       CP.FINISHINGMETHODDTO_ID = ST.FINMETHODDTO_ID and\n" +
					"       CP.DATEACTIVE <= ? and CP.DATEINACTIVE > ?)\n" +
					"  left outer join TRANSACTIONDTO T\n" +
					"    on (T.STOPDTO_ID = ST.STOPDTO_ID and T.TYPE = ? and T.LONG1 = ST.ID)\n" +
					" where ST.STOPDTO_ID = ?\n" +
					" order by PRODUCTCODE, SIZEDESCRIPTION\n";
			// Binds the route's driving date twice for the active window DATEACTIVE <= date <
			// DATEINACTIVE, then the transaction type and the current stop id, in placeholder
			// order.
			List<String[]> results = queryRaw(query,
					String.valueOf(RouteAssistantApp.getCurrentRoute().getDrivingDate()),
					String.valueOf(RouteAssistantApp.getCurrentRoute().getDrivingDate()),
					String.valueOf(403),
					String.valueOf(RouteAssistantApp.getCurrentStopID())).getResults();
			for (String[] entry : results) {
				SoilCountProduct item = new SoilCountProduct();
				item.setId(Long.parseLong(entry[0]));
				// DISTINCT covers all columns, so one ticket line can appear on several rows, for
				// example when two transactions match; later rows are skipped when the list
				// already holds an item equal to this one, as SoilCountProduct's equals decides.
				if (result.contains(item)) {
					continue;
				}
				item.setProductCode(entry[1]);
				item.setProductDescription(entry[2]);
				item.setSizeDescription(entry[3]);
				item.setInventory(Integer.parseInt(entry[4]));
				// Any AUTOSOIL value above zero counts as auto soil.
				item.setAutoSoil(Integer.parseInt(entry[5]) > 0);
				// column 6 is the id of the matching transaction (T.ID)
				String transactionId = entry[6];
				// Null means the left join found no transaction; otherwise one extra lookup by id
				// runs for this item.
				if (transactionId != null) {
					TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
					item.setTransactionDTO(transactionDBManager.queryForId(Long.valueOf(transactionId)));
				}
				else {
					item.setTransactionDTO(null);
				}
				String billingScreenID = entry[7];
				// A null here means no customer product matched, so the billing screen id and,
				// below, the replacement percentage default to 0.
				if (billingScreenID == null) {
					billingScreenID = "0";
				}
				item.setBillingScreenID(Integer.parseInt(billingScreenID));
				String sysReplPercentageString = entry[8];
				if (sysReplPercentageString == null) {
					sysReplPercentageString = "0";
				}
				item.setSysReplPerc(Float.parseFloat(sysReplPercentageString));
				result.add(item);
			}
		} catch (Exception e) {
			// A parse error, such as a null inventory, ends the loop; items added before it are
			// still returned.
			RaLog.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Counts lines of the current stop with AUTOSOIL 0 whose id is not the LONG1 of any type 403
	 * transaction at that stop; true above 0, false at 0 or when the query fails.
	 */
	public boolean existsSoilCountLinesWithoutCountEntered() {
		try {
			List<String[]> results = queryRaw("select count(*)\n" +
					"  from SOILTICKETLINEDTO ST, STOPDTO S\n" +
					" where ST.STOPDTO_ID = S.ID\n" +
					"   and ST.STOPDTO_ID = ?\n" +
					"   and ST.AUTOSOIL = ?\n" +
					"   and ST.ID not in (select T.LONG1\n" +
					"                       from TRANSACTIONDTO T\n" +
					"                      where T.STOPDTO_ID = ST.STOPDTO_ID\n" +
					"                        and T.TYPE = ?)",
				String.valueOf(RouteAssistantApp.getCurrentStopID()),
					String.valueOf(SOILTICKET_AUTOSOIL),
					String.valueOf(403)).getResults();
			for (String[] entry : results) {
				String count = entry[0];
				if (count != null) {
					return Integer.parseInt(count) > 0;
				}
			}
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
		}
		return false;
	}
}
