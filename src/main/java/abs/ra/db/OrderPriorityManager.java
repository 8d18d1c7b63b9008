package abs.ra.db;

import abs.ra.dao.OrderPriorityDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for order priorities; the base class's calls serve its callers.
 */
public class OrderPriorityManager extends RaBaseDaoImpl<OrderPriorityDTO, Long> {

	public OrderPriorityManager(Class<OrderPriorityDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public OrderPriorityManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, OrderPriorityDTO.class);
	}
}
