/*
 * Reads, syncs and prunes the images attached to delivery points. Images made on the device carry
 * the image id -1 until the server assigns one: listing sorts them last,
 * deleteAllNewDeliveryPointImageByDeliveryPointID removes them, and the sync id query leaves them
 * out so pruning never touches them. processSyncedImages reads the server version from the stored
 * mobile device data. It then either stores the images that carry data directly or hands over to
 * processSynchedImagesOld. That method matches images by name or id, then deletes stored ids the
 * server no longer lists, using getCurrentDeliveryPointImageIDsForSync. Errors are logged under
 * TAG and give empty lists, false or a partly applied sync.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.DeliveryPointImageDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for DeliveryPointImage data handling
 * 
 */
public class DeliveryPointImageDBManager extends RaBaseDaoImpl<DeliveryPointImageDTO, Long> {

	public DeliveryPointImageDBManager(Class<DeliveryPointImageDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public DeliveryPointImageDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DeliveryPointImageDTO.class);
	}

	public static final String TAG = DeliveryPointImageDBManager.class.getName();

	/**
	 * Return a delivery point Images according the Delivery point id
	 */
	public List<DeliveryPointImageDTO> getDeliveryPointImageList(long deliveryPointID) {
		List<DeliveryPointImageDTO> list = new ArrayList<DeliveryPointImageDTO>();
		try {
			QueryBuilder<DeliveryPointImageDTO, Long> query = queryBuilder();
			// Example: images with ids 12, -1 and 5 come back as 5, 12, -1, because -1 is ranked
			// as 999999 in the ordering below.
			query.where().eq("deliveryPoint_id", deliveryPointID);
			// New images (id -1) are sorted last
			query.orderByRaw("case when DELIVERYPOINTIMAGE_ID = -1 then 999999\n" + 
							 "                            else\n" +
							 "                             DELIVERYPOINTIMAGE_ID\n" +
							 "                          end asc,\n" +
							 "                          DELIVERYPOINT_ID asc");
			list = query.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		// Stays the empty list created above when the query throws.
		return list;
	}

	/**
	 * Checks whether an image exists whose name starts with the given name without its extension.
	 * @param descriptionOfTheImage
	 * @return
	 */
	public boolean existsAnImageWithSameName(String descriptionOfTheImage) {
		boolean empty = false;
		try {
			QueryBuilder<DeliveryPointImageDTO, Long> dpiDtoQB = queryBuilder();
			Where<DeliveryPointImageDTO, Long> where = dpiDtoQB.where();

			// Only the text before the first dot is kept and matched as a prefix: "front.door.jpg"
			// becomes "front%", so "frontyard.png" also counts as the same name. A null argument
			// throws inside the try and gives false.
			String[] pieces = descriptionOfTheImage.split("\\.");
			String val = pieces[0];
			empty = where.like("deliveryPointImageName", val + "%").query().isEmpty();
		} catch (Exception e) {
			RaLog.e(TAG, e);
			return false;
		}
		return !empty;
	}

	/**
	 * Return a list of delivery point image ids according to the sync.
	 * @param routeId
	 * @return 
	 */
	public List<Long> getCurrentDeliveryPointImageIDsForSync(long routeId) {
		List<Long> deliveryPointImageIdFromDB = new ArrayList<Long>();

		try {
			StringBuilder query = new StringBuilder();
			// A positive routeId keeps only images whose delivery point's customer has a stop on a
			// route with that originalRouteID; zero or a negative value lists every stored image
			// id. Both forms exclude -1.
			if(routeId > 0) {
				query.append("SELECT dpi.deliveryPointImage_id\n");
				query.append("  FROM DeliveryPointImageDTO dpi,\n");
				query.append("       DeliveryPointDTO dp,\n");
				query.append("       CustomerDTO c,\n");
				query.append("       StopDTO s,\n");
				query.append("       RouteDTO r\n");
				query.append(" WHERE dpi.deliveryPoint_id = dp.id AND \n");
				query.append("       dp.customer_id = c.id AND \n");
				query.append("       c.id = s.customerID AND \n");
				query.append("       s.routeDto_id = r.id AND \n");
				query.append("       r.originalRouteID = ? AND \n");
				query.append("       dpi.deliveryPointImage_id <> -1\n");
			}
			else {
				query.append("SELECT deliveryPointImage_id\n");
				query.append("  FROM DeliveryPointImageDTO\n");
				query.append(" WHERE deliveryPointImage_id <> -1;");
			}
			GenericRawResults<String[]> deliveryPointImagesCurrent;
			// This test must match the one above, because only the route query has a placeholder
			// to bind.
			if(routeId > 0) {
				deliveryPointImagesCurrent = queryRaw(query.toString(), String.valueOf(routeId));
			}
			else {
				deliveryPointImagesCurrent = queryRaw(query.toString());
			}
			for (String[] deliveryImageIds : deliveryPointImagesCurrent.getResults()) {
				// Each row holds the id as text in column 0; a query or parse failure ends the
				// loop, and the ids read so far are returned.
				deliveryPointImageIdFromDB.add(Long.parseLong(deliveryImageIds[0]));
			}
		}  catch (Exception e) {
			RaLog.e(TAG, "", e);
		}
		return deliveryPointImageIdFromDB;
	}

	/**
	 * Persist the Delivery Point images from server to client database.
	 * The format used depends on the server version.
	 * 
	 * @param listDPI
	 */
	public void processSyncedImages(List<DeliveryPointImageDTO> listDPI, long originalRouteId){
		// mdd, taken from the running app, is attached to every image saved; the server version is
		// read from the copy stored in the database.
		MobileDeviceDataDTO mdd = RouteAssistantApp.getMobileDeviceData();
		try {
			MobileDeviceDataDTO mddServerResponse = DatabaseHelper.getInstance().getMobileDeviceDataDbManager().getMobileDeviceData();
			// Servers of these versions send the image data, which is stored directly.
			if	(Utils.getAbssoluteServerVersionNoReleaseOrPatch(mddServerResponse.getAbssoluteVersion()) >= 90903
					|| Utils.getAbssoluteServerVersionWithPatch(mddServerResponse.getAbssoluteVersion()) >= 9080029
					&& Utils.getAbssoluteServerVersionNoReleaseOrPatch(mddServerResponse.getAbssoluteVersion()) < 90801
					|| Utils.getAbssoluteServerVersionWithPatch(mddServerResponse.getAbssoluteVersion()) >= 9090009
					&& Utils.getAbssoluteServerVersionNoReleaseOrPatch(mddServerResponse.getAbssoluteVersion()) < 90901) {			
				// Save all the images coming from the server that carry image data
				for (DeliveryPointImageDTO deliveryPointImageDTO : listDPI) {
					// Because && binds tighter than ||, the version test above passes in three
					// cases: the release-less version is at least 90903; the patched version is at
					// least 9080029 while the release-less one is below 90801; or the patched
					// version is at least 9090009 while the release-less one is below 90901.
					// Entries without image bytes are skipped, and createOrUpdate replaces a
					// stored row with the same key.
					if(deliveryPointImageDTO.getImage() != null && deliveryPointImageDTO.getImage().length > 0) {
						deliveryPointImageDTO.setMobileDeviceData(mdd);
						createOrUpdate(deliveryPointImageDTO);
					}
				}
			}
			// Older servers: image id and name are taken in consideration to compare.
			else {
				// processSynchedImagesOld both applies the received list and deletes stored images
				// that are missing from it.
				processSynchedImagesOld(listDPI, originalRouteId, mdd);
			}
		} catch (Exception e) {
			// An exception stops the loop, and images saved before it stay saved.
			RaLog.e(TAG, "", e);
		}
	}

	/**
	 * This is the old Sync format: received images are matched against the stored ones by id and name,
	 * and stored images the server no longer sends are deleted.
	 * 
	 * @throws SQLException
	 * 
	 */
	private void processSynchedImagesOld(List<DeliveryPointImageDTO> listDPI, long originalRouteId, MobileDeviceDataDTO mdd) throws SQLException {
		// A received image takes one of three ways: with image bytes it is created; without bytes
		// but with a positive delivery point id, its server id is copied onto the stored image of
		// that name; otherwise, the description of the stored image with the same id is updated.
		for (DeliveryPointImageDTO deliveryPointImageDTO : listDPI) {
			if(deliveryPointImageDTO.getImage() != null && deliveryPointImageDTO.getImage().length > 0) {
				// Image data received: store it
				deliveryPointImageDTO.setMobileDeviceData(mdd);
				// This path uses create, unlike createOrUpdate in the newer path.
				create(deliveryPointImageDTO);
			}
			else if(deliveryPointImageDTO.getDeliveryPoint().getDeliveryPointID() > 0) {
				// Known delivery point: assign the server image id to the image with the same name
				DeliveryPointImageDTO dpiDto = queryBuilder().where().eq("deliveryPoint_id", deliveryPointImageDTO.getDeliveryPoint().getDeliveryPointID())
						                                         .and()
						                                         .eq("deliveryPointImageName", deliveryPointImageDTO.getImageName())
						                                         .queryForFirst();
				// When no stored image of that name exists on the same delivery point, the server
				// id is dropped.
				if(dpiDto != null) {
					dpiDto.setDeliveryPointImageId(deliveryPointImageDTO.getDeliveryPointImageId());
					update(dpiDto); 
				}
			}
			else {
				// Otherwise update the description of the image with the same id
				DeliveryPointImageDTO dpiDto = queryBuilder().where().eq("deliveryPointImage_id", deliveryPointImageDTO.getDeliveryPointImageId()).queryForFirst();
				if(dpiDto != null) {
					// A stored null description always counts as different, so it is overwritten
					// even when the received one is null too.
					if(dpiDto.getDescription() == null || !dpiDto.getDescription().equals(deliveryPointImageDTO.getDescription())) {
						dpiDto.setDescription(deliveryPointImageDTO.getDescription());
						update(dpiDto); 
					}
				}
			}
		}
		// Runs after the loop, so ids assigned above are already stored and are not deleted. With
		// originalRouteId 0 or less, every stored image id is checked.
		List<Long> deliveryPointImageIdFromDB = getCurrentDeliveryPointImageIDsForSync(originalRouteId);

		// exists is reset after each stored id. Example: stored ids 5 and 7 with a received list
		// holding only 5 keeps 5 and deletes 7.
		boolean exists = false;
		for (Long idDB : deliveryPointImageIdFromDB) {
			for (DeliveryPointImageDTO deliveryPointImageDTO2 : listDPI) {
				if(idDB == deliveryPointImageDTO2.getDeliveryPointImageId()) {
					exists = true;
				}
			}
			if(!exists) {
				DeleteBuilder<DeliveryPointImageDTO, Long> db = deleteBuilder();
				db.where().eq("deliveryPointImage_id", idDB);
				db.delete();
			}
			exists = false;
		}
	}

	/**
	 * Delete all new Delivery point images according a delivery point id, the new image are filtered by the id -1 
	 * @param deliveryPointID
	 */
	public void deleteAllNewDeliveryPointImageByDeliveryPointID(long deliveryPointID) {

		// Only images of that delivery point still at id -1 are removed; images with a server id
		// stay.
		DeleteBuilder<DeliveryPointImageDTO, Long> delBui = deleteBuilder();
		try {
			delBui.where().eq("deliveryPoint_id", deliveryPointID)
			.and()
			.eq("deliveryPointImage_id", -1);
			delBui.delete();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}

	}
}
