package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.MAATDetailDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for MAATDetailDTO rows, which belong to a template header via maaTemplateHeader_id.
 */
public class MAATDetailDBManager extends RaBaseDaoImpl<MAATDetailDTO, Long> {

	public static final String TAG = MAATDetailDBManager.class.getName();
	
	public MAATDetailDBManager(Class<MAATDetailDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}
	
	public MAATDetailDBManager(ConnectionSource connectionSource, Class<MAATDetailDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Function used to get list with all existing records in MAATDetailDTO 
	 * related to the specific MAATTemplate
	 * @param maaTemplateDTOID
	 * @return the details, or null if the query fails
	 */
	public List<MAATDetailDTO> getAllMaaTemplateDetailsList(long maaTemplateDTOID) {
		List<MAATDetailDTO> maaTmplDetailsList = null;
		
		try {
			// Returns an empty list when the template has no details; null only when the query
			// throws.
			maaTmplDetailsList = queryBuilder()
										.where()
										.eq("maaTemplateHeader_id",	maaTemplateDTOID)
									.query();
		
		} catch(Exception ex) {
			RaLog.e(TAG, ex);
		}
		
		return maaTmplDetailsList;
	}
	
	/**
	 * Getting MAATDetail for MAATHeader and concrete internalName
	 * @param maaTemplateDTOID
	 * @param internalName
	 * @return MAATDetailDTO
	 */
	public MAATDetailDTO getMaaTemplateDetail(long maaTemplateDTOID, String internalName) {
		MAATDetailDTO maaDetailDTO = null;
		try {
			// If several details share the internal name, only the first returned one is used;
			// null when none match or on error.
			maaDetailDTO = queryBuilder()
									.where()
									.eq("maaTemplateHeader_id", maaTemplateDTOID)
									.and()
									.eq("internalName", internalName)
								.queryForFirst();
			
		}catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		
		return maaDetailDTO;
	}
	
	/**
	 * Finds a template detail by invoice line type; returns the first match, or null when none
	 * match or on error.
	 */
	public MAATDetailDTO getMaaTemplateDetail(long maaTemplateDTOID, int lineType) {
		MAATDetailDTO maaDetailDTO = null;
		try {
			maaDetailDTO = queryBuilder()
									.where()
									.eq("maaTemplateHeader_id", maaTemplateDTOID)
									.and()
									.eq("invoicelinetype", lineType)			
								.queryForFirst();
			
		}catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		
		return maaDetailDTO;
	}
	
	/**
	 * Function for deleting MAATDetail details for existing MAATTemplate record
	 * @param maaTemplateDTOID - ID of MAATTemplateDTO object
	 */
	public void deleteMAATDetailsForExistingTemplate(long maaTemplateDTOID) {
		try {
			// Removes all details of the template; deleting for a template without details is a
			// no-op.
			DeleteBuilder<MAATDetailDTO, Long> delBuilder = deleteBuilder();
			delBuilder.where().eq("maaTemplateHeader_id",	maaTemplateDTOID); 
			delBuilder.delete();
			
		}catch (Exception ex){
			RaLog.e(TAG, ex);
		}
	}

}
