package abs.ra.db;

import abs.ra.dao.MAATHeaderDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for MAAT template headers; the base class's calls serve its callers.
 */
public class MAATHeaderDBManager extends RaBaseDaoImpl<MAATHeaderDTO, Long> {

	public MAATHeaderDBManager(Class<MAATHeaderDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public MAATHeaderDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MAATHeaderDTO.class);
	}
}
