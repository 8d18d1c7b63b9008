/*
 * Reads and removes mat records, linking them to carry unit content rows and to type 430
 * transactions whose LONG3 holds the mat ID. Two queries look for status 0 mats that are not in a
 * status 0 content row: one only tests whether any exist, the other lists them with product, size
 * and any such transaction. Another query lists mats left in status 1 content rows at stops of the
 * current route that have no 430 transaction. Results are built from raw string columns, and
 * failures are logged before false, null or an empty list is returned.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.MatIDDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.TransactionDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MatIDDBManager extends RaBaseDaoImpl<MatIDDTO, Long>  {

	private static final String TAG = MatIDDBManager.class.getName();

	public MatIDDBManager(Class<MatIDDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}

	public MatIDDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MatIDDTO.class);
	}

	/**
	 * Deletes the mats referenced by the unit's content rows. This must run before those content
	 * rows are deleted, for example by
	 * MatCarryUnitContentDBManager.deleteAllRecordsForMatCarryUnit, because the subquery reads
	 * them.
	 */
	public void deleteAllRecordsForMatCarryUnit(long matCarryUnitID) {
		try {
			StringBuilder sqlQuery =
				new StringBuilder("DELETE FROM MatIDDTO\n")
				.append(" WHERE id IN (\n")
				.append("\t\t  SELECT mcuc.matID\n")
				.append("      \t\tFROM MatCarryUnitContentDTO mcuc\n")
				.append("     \t   WHERE mcuc.matCarryUnitID = ?)");
			
			updateRaw(sqlQuery.toString(), String.valueOf(matCarryUnitID));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}

	/**
	 * Returns the first mat whose primary or secondary code equals idCode, or null when there is
	 * none or the query fails.
	 */
	public MatIDDTO getMatIDDTOForIDCode(String idCode) {
		try {
			return queryBuilder().where()
					.eq("idCode", idCode) // idCode. 
					.or()
					.eq("secondaryIdCode", idCode) // secondaryIDCode.
				.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * True when at least one status 0 mat has no status 0 content row with the same IDCODE and no
	 * type 430 transaction whose LONG3 is its ID. Only the existence of a row is checked.
	 */
	public boolean existsCleanReturnMats() {
		try {
			StringBuilder sql = new StringBuilder("select 1\n" +
					"  from MATIDDTO M\n" +
					" where M.STATUS = ?\n" +
					"   and not exists (select 1\n" +
					"          from MATCARRYUNITCONTENTDTO MCUC\n" +
					"         where MCUC.IDCODE = M.IDCODE\n" +
					"           and MCUC.STATUS = ?)\n" +
					"   and not exists (select 1\n" +
					"          from TRANSACTIONDTO T\n" +
					"         where T.TYPE = ?\n" +
					"           and T.LONG3 = M.ID)");

			GenericRawResults<String[]> results =
					queryRaw(sql.toString(), String.valueOf(0), // status of MatID record
							String.valueOf(0), // status of MatCarryUnitContent record
							String.valueOf(430)); // type of transaction
			List<String[]> resultArray = results.getResults();

			return !resultArray.isEmpty();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return false;
	}

	/**
	 * Lists status 0 mats not in a status 0 carry unit content, with product code, size and any
	 * linked type 430 transaction; mats without a product or size are left out by the inner joins.
	 */
	public List<MatIDDTO> getMatsForLoadCleanReturn() {
		List<MatIDDTO> result = new ArrayList<MatIDDTO>();

		try {
			StringBuilder sqlQuery =
					new StringBuilder("SELECT m.id,\n")
							.append("       m.idCode,\n")
							.append("       m.secondaryIdCode,\n")
							.append("       m.uniqueItemID,\n")
							.append("       p.productCode,\n")
							.append("       s.sizeDescription,\n")
							.append("       t.id\n")
							.append("  FROM MatIDDTO m\n")
							.append("       JOIN\n")
							.append("       ProductDTO p ON p.id = m.productID\n")
							.append("       JOIN\n")
							.append("       SizeDTO s ON s.id = m.sizeID\n")
							.append("       LEFT OUTER JOIN\n")
							.append("       TransactionDTO t ON t.long3 = m.id AND t.type = ?\n")
							.append(" WHERE m.status = ? AND \n")
							.append("       NOT EXISTS (\n")
							.append("               SELECT 1\n")
							.append("                 FROM MatCarryUnitContentDTO mcuc\n")
							.append("                WHERE mcuc.matID = m.id\n")
							.append("                      and MCUC.status = ?)");

			// Bind order follows the placeholders: 430 for the t.type join condition, 0 for
			// m.status, then 0 for the content row status.
			GenericRawResults<String[]> rawResults =
					queryRaw(sqlQuery.toString(),
							String.valueOf(430), // type of transaction
							String.valueOf(0), // status of MatID record,
							String.valueOf(0));

			List<String[]> columnValues = rawResults.getResults();

			// A mat linked to two type 430 transactions yields two rows and so two entries. With
			// none, t.id is NULL and no transaction is attached.
			for (String[] row : columnValues) {
				MatIDDTO matID = new MatIDDTO();
				matID.setId(Long.parseLong(row[0]));
				matID.setIdCode(row[1]);
				matID.setSecondaryIdCode(row[2]);
				matID.setUniqueItemID(Long.parseLong(row[3]));

				// Product and size are new objects holding only the code and description read
				// here, not loaded rows.
				matID.setProductDTO(new ProductDTO()); matID.getProductDTO().setProductCode(row[4]);
				matID.setSizeDTO(new SizeDTO()); matID.getSizeDTO().setSizeDescription(row[5]);

				if (row[6] != null && !row[6].isEmpty()) {
					TransactionDTO t = new TransactionDTO(); t.setId(Long.valueOf(row[6])); // basically, if the value of row[6] is null, this branch will not execute
					matID.setCleanReturnMatTransaction(t);
				}

				result.add(matID);
			}

		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}

		return result;
	}

	/**
	 * Gets the mats whose MatCarryUnitContent record has status 1 at a stop
	 * of the current route and which have no transaction of type 430 yet.
	 * @return the found mats, empty if there are none or the query fails
	 */
	public List<MatIDDTO> getRemainingUndeliverableMats() {
		List<MatIDDTO> undeliverableMats = new ArrayList<MatIDDTO>();

		try {
			StringBuilder sqlQuery =
					new StringBuilder("select M.ID, M.UNIQUEITEMID, M.IDCODE\n")
					.append("  from MATCARRYUNITCONTENTDTO MCUC\n")
					.append("  join MATIDDTO M\n")
					.append("    on M.ID = MCUC.MATID\n")
					.append(" where MCUC.STATUS = ?\n")
					.append("   and MCUC.STOPID in (select S.ID from STOPDTO S where S.ROUTEDTO_ID = ?)\n")
					.append("   and not exists (select 1\n")
					.append("          from TRANSACTIONDTO T\n")
					.append("         where T.TYPE = ?\n")
					.append("           and T.LONG3 = M.ID)");

			GenericRawResults<String[]> notScannedMats =
					queryRaw(sqlQuery.toString(),
							String.valueOf(1), // Status of MatCarryUnitContent record
							String.valueOf(RouteAssistantApp.getCurrentRouteID()),
							String.valueOf(430));
			List<String[]> resultArray = notScannedMats.getResults();

			// Only ID, unique item ID and code are filled. A mat with several matching content
			// rows appears once per row because of the join.
			for (String[] row : resultArray) {
				MatIDDTO undeliveredMat = new MatIDDTO();
				undeliveredMat.setId(Long.parseLong(row[0]));
				undeliveredMat.setUniqueItemID(Long.parseLong(row[1]));
				undeliveredMat.setIdCode(row[2]);

				undeliverableMats.add(undeliveredMat);
			}

		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}

		return undeliverableMats;
	}
}
