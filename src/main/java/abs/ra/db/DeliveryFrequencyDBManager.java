/*
 * Lists candidate delivery frequency values as multiples of a minimum, using one raw query whose
 * optional clauses and bound arguments must be added together. On the consumption point screen it
 * drops the frequencies already used by the point's other products for the current customer
 * product. A contract product id other than -1 limits the values to those listed for that contract
 * product.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.DeliveryFrequencyDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeliveryFrequencyDBManager extends RaBaseDaoImpl<DeliveryFrequencyDTO, Long> {

	public static final String TAG = DeliveryFrequencyDBManager.class.getName();

	public DeliveryFrequencyDBManager(Class<DeliveryFrequencyDTO> type) throws SQLException {
        super(type);
    }
	
	public DeliveryFrequencyDBManager(ConnectionSource cs, Class<DeliveryFrequencyDTO> type) throws SQLException {
      super(cs, type);
    }
	
	/**
	 * Returns up to 8 distinct values in ascending order; for example, a minimum of 3 gives 3, 6,
	 * 9 and onward. When the query fails, the empty list created first is returned.
	 */
	public List<DeliveryFrequencyDTO> getDeliveryFrequency(int minDelFreq, boolean calledFromConsumpPointScreen, long consumptionPointId, long contractProdId) {
		List<DeliveryFrequencyDTO> deliveryFrequencies=new ArrayList<DeliveryFrequencyDTO>();
		try	{
			// distinct collapses the repeated values the contract join can produce.
			String sql = "select distinct DF.delf\n"
					+ "  from DELIVERYFREQUENCYDTO DF\n" +
					(contractProdId != -1 ? ", RSCONTRACTPRODCOMPLDELFREQDTO RSCF\n" : "") +
					" where DF.DELF % ? = 0\n" +
					(calledFromConsumpPointScreen ? "and DF.DELF not in (select IFNULL(T.LONG9, CPP.DELIVERYFREQ)\n" +
							"  from CONSUMPPOINTPRODDTO CPP\n" +
							"  left outer join TRANSACTIONDTO T\n" +
							"    on CPP.ID = T.CONSUMPPOINTPRODDTO_ID\n" +
							" where CPP.ID != ?\n" +
							"   and CPP.CONSUMPTIONPOINT_ID = ?\n" +
							"   and CPP.CUSTOMERPRODUCT_ID = ?)\n" : "") +
							"\n" +
					(contractProdId != -1 ? " and RSCF.deliveryFrequency = DF.delf"+ 
						 "  and RSCF.contractProd_id = ?\n" : "")+
					"\n order by DF.DELF asc limit ?"  ;
				
			// bind arguments depend on which optional clauses were added above
			GenericRawResults<DeliveryFrequencyDTO> select;
			// This branch binds the minimum, the current consumption point product, the point, the
			// current customer product, the contract product when its clause is present, and then
			// the limit 8.
			if (calledFromConsumpPointScreen){
				List<String> arguments = new ArrayList<String>(Arrays.asList(
		    		  		String.valueOf(minDelFreq), 
		    		  		String.valueOf(RouteAssistantApp.getCurrentConsumpPointProductId()),
		    		  		String.valueOf(consumptionPointId),
		    		  		String.valueOf(RouteAssistantApp.getCurrentCustomerProductId())));
				if (contractProdId != -1)
					arguments.add(String.valueOf(contractProdId));
				arguments.add(String.valueOf(8));
				 select = 
		      queryRaw(sql, 
		    		  this.getRawRowMapper(), arguments.toArray(new String[0]));
			 
				
			} else if (contractProdId != -1){
				
				 select = queryRaw(sql, 
			    		  this.getRawRowMapper(),
			    		  	String.valueOf(minDelFreq), 
			    		  	String.valueOf(contractProdId),
			    		  	String.valueOf(8));
			}else{
				
				
				 // With neither optional clause, the statement holds only the divisor and limit
				 // placeholders.
				 select = queryRaw(sql, 
			    		  this.getRawRowMapper(),
			    		  	String.valueOf(minDelFreq), 
			    		  	String.valueOf(8));
		    		  
			}
		  
			
			deliveryFrequencies = select.getResults();
		}catch (Exception e) {
			   RaLog.e(TAG, "", e);
		   }
		return deliveryFrequencies;					
	}	

}
