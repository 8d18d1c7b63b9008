/*
 * Reads and maintains delivery rows for consumption-point products, keyed by the product id and a
 * day id. Most methods work on the product id that RouteAssistantApp reports as current, so that
 * id must be set before they are called. getSumOfDeliveryQty joins these rows to their products
 * and transactions through raw SQL. getDeliveryQty adds up the rows that
 * getConsumpPointProdDelList returns. Failures are logged through RaLog and become an empty list,
 * a zero or a null instead of being thrown.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConsumpPointProdDTO;
import abs.ra.dao.ConsumpPointProdDelDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.TransactionDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConsumpPointProdDelDBManager extends RaBaseDaoImpl<ConsumpPointProdDelDTO, Long>
{
    public ConsumpPointProdDelDBManager(Class<ConsumpPointProdDelDTO> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public ConsumpPointProdDelDBManager(ConnectionSource connectionSource, Class<ConsumpPointProdDelDTO> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }
    
    /**
     * Returns the rows whose consumptionPointProd_id equals the current product id. On any
     * exception it logs and returns an empty list, so callers can iterate without a null check.
     */
    public List<ConsumpPointProdDelDTO> getConsumpPointProdDelList()
    {
    	List<ConsumpPointProdDelDTO> consPointProdDelList = null;
    	try
    	{
    	  consPointProdDelList = queryForEq("consumptionPointProd_id", RouteAssistantApp.getCurrentConsumpPointProductId());
    	}
    	catch(Exception e)
    	{
    		RaLog.e(ConsumpPointProdDelDBManager.class.getName(), "", e);
    		consPointProdDelList = new ArrayList<ConsumpPointProdDelDTO>();
    	}
    	
    	return consPointProdDelList;
    }
    
    /**
     * Sums the delivery quantity over all consumption-point products of customerProductId. It can
     * leave out the current product, and when that product has more delivery frequencies it also
     * leaves out rows with the current product's frequency.
     */
    public int getSumOfDeliveryQty(long customerProductId, boolean notIncludeCurrentConsumpPointProduct)
    {    	
    	int sumOfQuantity = 0;
    	
    	// The current product is looked up before the try block, so a failure in these two calls
    	// is not caught and logged like the query failures below.
    	ConsumpPointProdDTO currentConsumpPointProdDTO = DatabaseHelper.getInstance().getConsumpPointProdDBManager().queryForId(RouteAssistantApp.getCurrentConsumpPointProductId());
    	boolean hasConsumpPointProdMoreDeliveryFreq = DatabaseHelper.getInstance().getConsumpPointProdDBManager().hasConsumpPointProdMoreDeliveryFreq(currentConsumpPointProdDTO);
    			
    	try
    	{
    		// Each delivery row is joined to its product and, through a left outer join, to
    		// transactions of the same customer product and consumption-point product. A
    		// transaction matches when its type is one of the three bound codes and its id is the
    		// first one the subquery returns for that type. Rows with no matching transaction
    		// still appear, with a null LONG8.
    		String query =  "select CONSDEL.QUANTITY, T.LONG8 \n" +
    						" from CONSUMPPOINTPRODDELDTO CONSDEL \n" +
    						" join CONSUMPPOINTPRODDTO C \n" +
    						" on CONSDEL.CONSUMPTIONPOINTPROD_ID = C.ID \n" +
    						"  left outer join TRANSACTIONDTO T\n" +
    						"    on C.CUSTOMERPRODUCT_ID = T.CUSTOMERPRODUCT_ID\n" +
    						"   and C.ID = T.CONSUMPPOINTPRODDTO_ID\n" +
    						"   and (((T.TYPE = ? or T.TYPE = ? or T.TYPE = ?) and\n" +
    						"       T.ID = (select T2.ID\n" +
    						"                   from TRANSACTIONDTO T2\n" +
    						"                  where T2.TYPE = T.TYPE\n" +
    						"                    and T2.CONSUMPPOINTPRODDTO_ID = C.ID" +
    						"                   limit 1)) or\n" +
    						"       T.TYPE = null)\n" +
    						" where C.CUSTOMERPRODUCT_ID = ?\n";
    		
    		// These ids are appended as literals, not bound, so they must be added after the base
    		// string and before queryRaw. The bound parameters stay the four placeholders above,
    		// in their order.
    		if(notIncludeCurrentConsumpPointProduct)
    		{
    			query += " and C.ID != " + currentConsumpPointProdDTO.getId() + "\n";
    		}
    		
    		if(hasConsumpPointProdMoreDeliveryFreq)
    		{
    			query += " and CONSDEL.DELIVERYFREQ != " + currentConsumpPointProdDTO.getDeliveryFreq() + "\n";
    		}
        
    		// Parameters bind in placeholder order: first the three transaction type codes, then
    		// the customer product id.
    		GenericRawResults<String[]> sqlQueryResult = 
    				queryRaw(
    						query,
    						String.valueOf(505),
    						String.valueOf(507),
    						String.valueOf(506),
    						String.valueOf(customerProductId));
    		
    		// the transaction quantity (LONG8) takes precedence over the delivery quantity
    		for (String[] value : sqlQueryResult.getResults())
    		{
    			// Example: a row ("4", "6") adds 6, a row ("4", null) adds 4, and a row (null,
    			// null) is skipped. Non-numeric text throws NumberFormatException, which the catch
    			// logs, and the sum built up to that point is returned.
    			int qty = 0;
    			if(value[1] != null)
    				qty = Integer.parseInt(value[1]);
    			else if(value[0] != null)
    				qty = Integer.parseInt(value[0]);
    			else
    				continue;
    			sumOfQuantity += qty;
    		}
    	}
    	catch (Exception e)
    	{
    		RaLog.e(ConsumpPointProdDelDBManager.class.getName(), e.getMessage(), e);
    	}
    	
    	return sumOfQuantity;    	
    }
    
    /**
     * Returns the first row for the product and day. It returns null when no row matches or the
     * query fails. If several rows match, the database decides which one comes first.
     */
    public ConsumpPointProdDelDTO getConsumpPointProdDelForDayNr(long consumpPointProdId, long dayId)
    {
    	try
    	{
    		QueryBuilder<ConsumpPointProdDelDTO,Long> queryBuilder = queryBuilder();
    		queryBuilder.where().eq("consumptionPointProd_id", consumpPointProdId).and().eq("dayId", dayId);
    		return queryBuilder.queryForFirst();
    	}
    	catch(Exception e)
    	{
    		RaLog.e(ConsumpPointProdDelDBManager.class.getName(), "", e);
    	}
    	return null;
    }
    
    /**
     * Removes the delivery row for the transaction's consumption-point product and the day id held
     * in long6, but only when its plpd id is 0. A null result from the lookup means nothing is
     * deleted. The delete goes through the shared DatabaseHelper instance, not through this
     * object.
     */
    public void deleteConsPointProdDelIfNewlyAdded(TransactionDTO transactionDTO)
    {
    	ConsumpPointProdDelDTO consumpPointProdDelDTO = getConsumpPointProdDelForDayNr(transactionDTO.getConsumpPointProdDTO().getId(), transactionDTO.getLong6());
    	
    	if(consumpPointProdDelDTO != null && consumpPointProdDelDTO.getPlpdId()==0)
    	{
    		DatabaseHelper.getInstance().getConsumpPointProdDelDBManager().delete(consumpPointProdDelDTO);
    	}
    }
    
    /**
     * Total quantity of the current product's delivery rows. An empty list or a failed query gives
     * 0.
     */
    public int getDeliveryQty()
    {
    	int deliveryQty = 0;
    	
    	List<ConsumpPointProdDelDTO> consumpPointProdDelDTOs = getConsumpPointProdDelList();
    	for(ConsumpPointProdDelDTO delDTO : consumpPointProdDelDTOs)
    	{
    		deliveryQty += delDTO.getQuantity();		
    	}
    	
    	return deliveryQty;
    }
    
}
