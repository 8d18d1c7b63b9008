package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RSContractProdInsPDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Data Base Manager for Contract Product Insurances
 */
public class RSContractProdInsPDBManager extends RaBaseDaoImpl<RSContractProdInsPDTO, Long>
{
   public static final String TAG = RSContractProdInsPDBManager.class.getName();

   public RSContractProdInsPDBManager(Class<RSContractProdInsPDTO> dataClass) throws SQLException
   {
      super(dataClass);
   }

   public RSContractProdInsPDBManager(ConnectionSource connectionSource, Class<RSContractProdInsPDTO> dataClass) throws SQLException
   {
      super(connectionSource, dataClass);
   }

   /**
    * Get list of insurances based on the current contract product id
    *
    * @return the insurances ordered by insurance type code, or null on error
    */
   public List<RSContractProdInsPDTO> getContractInsurances()
   {
      List<RSContractProdInsPDTO> contractProdInsPList = null;
      try
      {
         QueryBuilder<RSContractProdInsPDTO, Long> qb = queryBuilder();
         // Reads the contract product id from application state, so it must be set before calling.
         qb.where().eq("contractProd_id", RouteAssistantApp.getCurrentContractProductId());
         // Ascending order by insurance type code.
         qb.orderBy("insuranceTypeCode", true);
         contractProdInsPList = qb.query();
      }
      catch (Exception e)
      {
         RaLog.e(TAG, "", e);
      }
      return contractProdInsPList;
   }
}
