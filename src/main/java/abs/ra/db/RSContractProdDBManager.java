/*
 * Reads and deletes contract product rows through the ORMLite DAO base class, mostly by building
 * raw SQL in a StringBuilder and mapping each row back with getRawRowMapper(). The two list
 * queries return contract products whose product, size and finishing method are not yet covered by
 * a still-active customer product of the current customer. They therefore depend on the
 * application's current customer and current route being set before the call. Database errors are
 * logged through RaLog rather than thrown, and the read methods then fall back to null, 0 or an
 * empty list.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RSContractDTO;
import abs.ra.dao.RSContractProdDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RSContractProdDBManager extends RaBaseDaoImpl<RSContractProdDTO, Long>
{
   private static final String TAG = RSContractProdDBManager.class.getName();

   public RSContractProdDBManager(Class<RSContractProdDTO> dataClass) throws SQLException
   {
      super(dataClass);
   }

   /**
    * Same as the constructor above, but uses the given connection source instead of the base class
    * default.
    */
   public RSContractProdDBManager(ConnectionSource connectionSource, Class<RSContractProdDTO> dataClass) throws SQLException
   {
      super(connectionSource, dataClass);
   }

   /**
    * 
    * @param rsContractIds ids of the contracts to get the list of contractproducts for
    * @return the list of contractproducts for the contracts passed to the function
    */
   public List<RSContractProdDTO> getContractProducts(String[] rsContractIds)
   {
      // Stays null when the query throws, so callers must handle null as well as an empty list.
      List<RSContractProdDTO> conProdList = null;
      // The route's driving date is spliced into the SQL text below as a literal value, not bound
      // as an argument.
      RouteDTO route = RouteAssistantApp.getCurrentRoute();
      try
      {
         StringBuilder sb = new StringBuilder();
         sb.append("select RSCP.*").append("\n");
         sb.append("  from RSCONTRACTPRODDTO RSCP, PRODUCTDTO P").append("\n");
         // The number of placeholders follows the array length so that the array can be passed
         // straight to queryRaw as bind arguments. For example, three ids give "in (?,?,?)". A
         // null array takes the single-placeholder form.
         sb.append(" where RSCP.CONTRACT_ID").append((rsContractIds == null) ? " = ? \n" : " in (" + TextUtils.join(",", Collections.nCopies(rsContractIds.length, "?")) + ")\n");
         // Drops contract products the current customer already holds as a customer product with
         // the same product, size and finishing method whose inactive date lies after the route's
         // driving date.
         sb.append("   and not exists (select 1").append("\n");
         sb.append("          from CUSTOMERPRODUCTDTO CP").append("\n");
         sb.append("         where CP.PRODUCTDTO_ID = RSCP.PRODUCT_ID").append("\n");
         sb.append("           and CP.SIZEDTO_ID = RSCP.SIZEDEFINITION_ID").append("\n");
         sb.append("           and CP.FINISHINGMETHODDTO_ID = RSCP.FINISHINGMETHOD_ID").append("\n");
         // The customer id and driving date are appended as literals, so they do not appear in the
         // argument array passed to queryRaw.
         sb.append("           and CP.CUSTOMER_ID = ").append(RouteAssistantApp.getCurrentCustomerID());
         sb.append("           and CP.dateinactive > ").append(route.getDrivingDate());
         sb.append("  )").append("\n");
         // The join to PRODUCTDTO is used only to sort the result by product code.
         sb.append("    and RSCP.PRODUCT_ID = P.ID").append("\n");
         sb.append("    order by P.PRODUCTCODE asc");

         GenericRawResults<RSContractProdDTO> result = queryRaw(sb.toString(), getRawRowMapper(), rsContractIds);
         conProdList = result.getResults();
      }
      catch (Exception e)
      {
         RaLog.e(RSContractProdDBManager.class.getName(), e.getMessage(), e);
      }
      return conProdList;
   }

   /**
    * 
    * @return the contract product Id for a customer product 
    * based upon the customer product information ( Product ,Finishing Method , Size Definition )
    */
   public long getContractProductForCustomerProductId()
   {
      // 0 is returned both when no contract product matches and when the query fails.
      long contractProdId = 0L;
      try
      {
         StringBuilder sb = new StringBuilder();
         sb.append("select RS.*").append("\n");
         sb.append("  from RSCONTRACTPRODDTO RS, CUSTOMERPRODUCTDTO CP").append("\n");
         sb.append(" where CP.PRODUCTDTO_ID = RS.PRODUCT_ID").append("\n");
         sb.append("   and CP.SIZEDTO_ID = RS.SIZEDEFINITION_ID").append("\n");
         sb.append("   and CP.FINISHINGMETHODDTO_ID = RS.FINISHINGMETHOD_ID").append("\n");
         // Both placeholders take the current customer product id and current customer id from
         // RouteAssistantApp, in that order, passed as strings for raw binding.
         sb.append("   and CP.ID = ?").append("\n");
         sb.append("   and CP.CUSTOMER_ID = ?").append("\n");

         GenericRawResults<RSContractProdDTO> result = queryRaw(sb.toString(), getRawRowMapper(),
               String.valueOf(RouteAssistantApp.getCurrentCustomerProductId()),
               String.valueOf(RouteAssistantApp.getCurrentCustomerID()));
         List<RSContractProdDTO> conProdList = result.getResults();

         // If several contract products share the same product, size and finishing method, only
         // the first returned row is used, and no order is imposed on the rows.
         if (conProdList != null && !conProdList.isEmpty())
         {
            RSContractProdDTO conProd = conProdList.get(0);
            contractProdId = conProd.getId();
         }
      }
      catch (Exception e)
      {
         RaLog.e(RSContractProdDBManager.class.getName(), e.getMessage(), e);
      }
      return contractProdId;
   }
	
	
   /**
    * A null or empty list skips the delete entirely, so no "in" clause with an empty value list is
    * built.
    */
   public void deleteContractProducts(List<Long> contractIds)
   {
      if (contractIds != null && !contractIds.isEmpty())
      {
         try
         {
            DeleteBuilder<RSContractProdDTO, Long> dBuilder = deleteBuilder();
            dBuilder.where().in("contract_id", contractIds);
            dBuilder.delete();
         }
         catch (Exception e)
         {
            RaLog.e(ContactDBManager.class.getName(), "", e);
         }
      }
   }

   /**
    * The table name comes from the DTO's simple class name. A null contract throws inside the try
    * and is only logged.
    */
   public void deleteContractProducts(RSContractDTO contract)
   {
      try
      {
         StringBuilder sb = new StringBuilder();
         sb.append("delete from ");
         sb.append(RSContractProdDTO.class.getSimpleName());
         sb.append(" where ");
         sb.append("contract_id").append(" = ?");

         updateRaw(sb.toString(), contract.getId() + "");

      }
      catch (Exception e)
      {
         RaLog.e(ContactDBManager.class.getName(), e);
      }
   }

   public List<RSContractProdDTO> getContractProductsForPredefinedContracts()
   {
      List<RSContractProdDTO> conProductsList = new ArrayList<RSContractProdDTO>();
      // Only SQLException is caught in this method, so a null current route surfaces as a
      // NullPointerException in the caller.
      RouteDTO currentRoute = RouteAssistantApp.getCurrentRoute();
      try
      {

         StringBuilder sb = new StringBuilder();
         sb.append(" select RSCP.* ");
         sb.append("\n");
         sb.append("   from RSCONTRACTPRODDTO RSCP, RSCPerCustomerDTO CUST, RSContractDTO CONTRACTS ");
         sb.append("\n");
         sb.append("  where  RSCP.CONTRACT_ID = CUST.CONTRACT_ID \n");
         sb.append("      and RSCP.CONTRACT_ID = CONTRACTS.ID \n");
         sb.append("      and CUST.CUSTOMER_ID =  ? \n");
         // This is bound to 0, the same value getRemainingContractProdDelF binds when its flag is
         // false.
         sb.append("      and CONTRACTS.ROUTESERVICECONTRACT = ?  \n");
         sb.append("       and not exists (select 1 \n");
         sb.append("                                   from CUSTOMERPRODUCTDTO CP\n");
         sb.append("                                where CP.PRODUCTDTO_ID = RSCP.PRODUCT_ID\n");
         sb.append("                                    and CP.SIZEDTO_ID = RSCP.SIZEDEFINITION_ID\n");
         sb.append("                                    and CP.FINISHINGMETHODDTO_ID = RSCP.FINISHINGMETHOD_ID\n");
         sb.append("                                    and CP.CUSTOMER_ID = ? \n");
         sb.append("                                    and CP.dateinactive > ?  )\n");

         // The four arguments fill the placeholders in order: customer id, the contract flag 0,
         // customer id again for the subquery, then the route's driving date.
         GenericRawResults<RSContractProdDTO> result = queryRaw(sb.toString(), getRawRowMapper(), String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
               String.valueOf(0), String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
               String.valueOf(currentRoute.getDrivingDate()));
         conProductsList = result.getResults();

      }
      catch (SQLException e)
      {
         RaLog.e(TAG, e);
      }
      return conProductsList;
   }
}
