/*
 * Grade records are managed here, and a default grade is chosen from customer, reason code, wearer
 * function and wearer inventory settings. The customer's first-day grade wins while the
 * special-grade window is open. Otherwise the candidates with the smallest priority number win,
 * with the next-issue grade as the fallback. Finally, the wearer function's max grade replaces the
 * choice whenever its priority number is larger.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.GradeDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.WearerFunctionDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.util.ABSDateUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.time.LocalDate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provide all necessary methods to manage GradeDTO object.
 */
public class GradeDBManager extends RaBaseDaoImpl<GradeDTO, Long> {

	private static final String TAG = GradeDBManager.class.getName();

	public GradeDBManager(ConnectionSource connectionSource, Class<GradeDTO> clazz) throws SQLException {
		super(connectionSource, clazz);
	}

	public GradeDBManager(Class<GradeDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public void inactivateAllRecords() {
		try {
			final String clearActiveFlag = "update GradeDTO set activeYN = ?";
			// Clears the active flag on every grade row in a single statement.
			updateRaw(clearActiveFlag, "0");
		} catch (Exception ex) {
			RaLog.e(ContactPersonDBManager.class.getName(), "", ex);
		}
	}

	public GradeDTO determineDefaultGrade(CustomerDTO customerDTO, ReasonCodeDTO reasonCodeDTO,
			WearerFunctionDTO wearerFunctionDTO, WearerInventoryDTO wearerInventoryDTO) {
		/* First of all I have to check special grades */
		GradeDTO firstDayGradeByReasoncode = null;

		LocalDate dateActive = ABSDateUtils.fromLongToLocalDate(customerDTO.getDateActive());
		// The window ends daysSpecialGrade days after the active date. Example: with 5 days, today
		// counts as inside until the fifth day after activation, that day included.
		dateActive = dateActive.plusDays(customerDTO.getDaysSpecialGrade());

		/* Whether today is on or before the customer's date active plus the specialGradeDays */
		if (LocalDate.now().compareTo(dateActive) <= 0) {
			// If the customer has no first-day grade, this stays null and the rules below still
			// run.
			firstDayGradeByReasoncode = customerDTO.getFirstDayGrade();
		}

		if (firstDayGradeByReasoncode == null) {
			if (reasonCodeDTO != null) {
				if (reasonCodeDTO.isFirstIssueReason())
					firstDayGradeByReasoncode = customerDTO.getFirstIssueGrade();
			}
			GradeDTO specialMinGrade = null;
			if (wearerFunctionDTO != null) {
				specialMinGrade = wearerFunctionDTO.getSpecialMinGrade();
			}
			if (specialMinGrade != null) {
				// A candidate replaces the current choice only when the current choice is null or
				// has a larger priority number. Example: first-issue priority 5 and special min
				// priority 3 select the special min.
				if (firstDayGradeByReasoncode == null
						|| firstDayGradeByReasoncode.getPriority() > specialMinGrade.getPriority()) {
					firstDayGradeByReasoncode = specialMinGrade;
				}
			}
			GradeDTO specialGradeWearerInv = null;
			if (wearerInventoryDTO != null) {
				specialGradeWearerInv = wearerInventoryDTO.getSpecialGrade();
			}
			if (specialGradeWearerInv != null) {
				if (firstDayGradeByReasoncode == null
						|| firstDayGradeByReasoncode.getPriority() > specialGradeWearerInv.getPriority()) {
					firstDayGradeByReasoncode = specialGradeWearerInv;
				}
			}
		}
		if (firstDayGradeByReasoncode == null) {
			// The result can still be null when the customer has no next-issue grade, and the
			// max-grade check below then does nothing.
			firstDayGradeByReasoncode = customerDTO.getNextIssueGrade();
		}

		/*
		 * If the priority of firstDayGradeByReasoncode is lower than the wearer function Max grade's
		 * priority then replace the grade with the wearer function Max grade...
		 */
		GradeDTO specialMaxGrade = null;
		if (wearerFunctionDTO != null) {
			specialMaxGrade = wearerFunctionDTO.getSpecialMaxGrade();
		}
		if (firstDayGradeByReasoncode != null && specialMaxGrade != null
				&& firstDayGradeByReasoncode.getPriority() < wearerFunctionDTO.getSpecialMaxGrade().getPriority()) {
			// Example: a chosen priority of 2 and a max-grade priority of 4 select the max grade.
			firstDayGradeByReasoncode = wearerFunctionDTO.getSpecialMaxGrade();
		}

		return firstDayGradeByReasoncode;
	}

	public List<GradeDTO> getAllGradesOrderByPriority() {
		List<GradeDTO> records = new ArrayList<>();

		try {
			QueryBuilder<GradeDTO, Long> queryBuilder =
					DatabaseHelper.getInstance().getGradeDBManager().queryBuilder();
			/* Order by Priority Ascending */
			queryBuilder.orderBy("priority", true);
			// The builder comes from DatabaseHelper's grade manager, not from this instance. The
			// result is an empty list if the query throws.
			records = queryBuilder.query();
		} catch (SQLException ex) {
			RaLog.e(TAG,ex);
		}

		return records;
	}

}
