/*
 * Looks up finishing methods through the customer product rows that tie a customer and a product
 * to a method. A row counts only when it is active and its DateInactive is today or later, with
 * today converted to a long by ABSDateUtils. The methods return the whole ordered list, the lowest
 * matching id reloaded as a full row, or an id by code.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.FinishingMethodDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.ABSDateUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FinishingMethodDBManager extends RaBaseDaoImpl<FinishingMethodDTO, Long> {

	public FinishingMethodDBManager(Class<FinishingMethodDTO> dataClass) throws SQLException {
		super(dataClass);
	}
	
	public FinishingMethodDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, FinishingMethodDTO.class);
	}

	/**
	 * Failures here are logged under the DTO's class name.
	 */
	private static final String TAG = FinishingMethodDTO.class.getName();

	public List<FinishingMethodDTO> getFmForCustomerAndProduct(long customerId, long productId) {
	
		List<FinishingMethodDTO> fmList = null;

		try {

			// The list is created before the query, so a failure returns the rows added so far,
			// not null.
			fmList = new ArrayList<FinishingMethodDTO>();
			
			String qry = "select f.ID, f.finishingMethodDescription \n" +
						 " \t  from FinishingMethodDTO f\n" +
						 "\t where f.ID in (select plpc.finishingMethodDto_id\n" +
                         "                        from CustomerProductDTO plpc\n" +
         	             "   \t                where plpc.customer_ID = ?\n" +
            	         "      \t                  and plpc.productDto_id = ?\n" +
						 "\t\t\t     and plpc.ActiveYN= 1 \n"+
						 "\t\t\t     and plpc.DateInactive >= ?)\n"+
						 "\torder by f.finishingMethodCode\n " ;


			// Each value is appended with a space and bound as text.
			GenericRawResults<String[]> result = queryRaw(
					qry
					, customerId + " ",
					productId + " ",
					ABSDateUtils.fromLocalDateToLong(ABSDateUtils.getLocalDate()) + " ");

			for (String[] row : result.getResults()) {
				FinishingMethodDTO fm = new FinishingMethodDTO();
				fm.setId(Long.parseLong(row[0]));
				fm.setFinishingMethodDescription(row[1]);

				fmList.add(fm);
			}

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return fmList;
	}
	
	/**
	 * It Return the FinishingMethodDTO with the lowest id.
	 * 
	 * @param customerId
	 * @param productId
	 * @return
	 */
	public FinishingMethodDTO getMinFmForCustomerAndProduct(long customerId, long productId) {
		
		FinishingMethodDTO fm = null;

		try {
			
			// min() always yields a single row, so the order by clause does not change the result.
			String qry = "select min(f.ID) \n" +
					 " \t  from FinishingMethodDTO f\n" +
					 "\t where f.ID in (select plpc.finishingMethodDto_id\n" +
                     "                        from CustomerProductDTO plpc\n" +
     	             "   \t                where plpc.customer_ID = ?\n" +
        	         "      \t                  and plpc.productDto_id = ?\n" +
					 "\t\t\t     and plpc.ActiveYN= 1 \n"+
					 "\t\t\t     and plpc.DateInactive >= ?)\n"+
					 "\torder by f.finishingMethodCode\n " ;

		
			GenericRawResults<String[]> result = queryRaw(qry,
					customerId + " ",
					productId + " ",
					ABSDateUtils.fromLocalDateToLong(ABSDateUtils.getLocalDate()) + " ");

			for (String[] row : result.getResults()) {
				// min() yields a row with null when nothing matches
				if (row[0] == null) {
					continue;
				}
				fm = new FinishingMethodDTO();
				fm.setId(Long.parseLong(row[0]));
				// The id is used to reload the full row; fm stays null when nothing matches or the
				// query fails.
				fm=queryForId(fm.getID());			
			}


		} catch (Exception e) {
			RaLog.e(TAG, e);
		}


		return fm;
	}
	
	/**
	 * It returns the finishing method id for the finishing method code
	 * 
	 * @param code
	 * @return
	 */
	public long getFinishingMethodIdForCode(String code) {

		FinishingMethodDTO fm = null;
		try {

			QueryBuilder<FinishingMethodDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("finishingMethodCode", code);
			
			fm = queryBuilder.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		// -1 means no method has that code or the query failed; when several share a code, the
		// first returned is used.
		return (fm != null) ? fm.getID() : -1;
	}
}
