package com.zennerel.dicom.model;

import com.torvodor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This AUDicomSeries is used for Series level information for AUModel . It's
 * inherit from NonImageSeries class.
 * 
 */
public class AUDicomSeries extends NonImageSeries {
	/**
	 * Modality code reported for every series of this type.
	 */
	private static final String MODALITY = "AU";

	/**
	 * Constructor for initialize the series instance UID
	 * 
	 * @param theSeriesInstanceUID
	 */
	public AUDicomSeries(String theSeriesInstanceUID) {
		super(theSeriesInstanceUID);
	}

	/**
	 * This utility is used for adding the AUModel object to it's list
	 * 
	 * @param theNonImageModel
	 */
	@Override
	public void addNonImageModel(NonImageModel theNonImageModel) {
		// Anything but an AUModel, null included, is dropped without notice; getAUModelList and
		// deleteModel cast each entry to AUModel on that basis.
		if (theNonImageModel != null
				&& theNonImageModel instanceof AUModel)
			itsNonImageList.add(theNonImageModel);
	}

	/**
	 * This utility is used for remove the AUModel object from it's list
	 */
	@Override
	public boolean removeNonImageModel(NonImageModel theNonImageModel) {
		if (itsNonImageList != null) {
			itsNonImageList.remove(theNonImageModel);
		}
		return false;
	}

	/**
	 * This utility is used for adding the AUModel object to it's list
	 * 
	 * @param theAUModelList
	 */
	public void addAUModels(List<AUModel> theAUModelList) {
		// A null or empty list does nothing.
		if (theAUModelList != null && theAUModelList.size() > 0) {
			for (AUModel aModel : theAUModelList) {
				addNonImageModel(aModel);
			}
		}
	}

	/**
	 * This utility is used for remove the AUModel object from it's list
	 * 
	 * @param theAUModelList
	 */
	public void removeAUModels(List<AUModel> theAUModelList) {
		if (theAUModelList != null && theAUModelList.size() > 0) {
			for (AUModel aModel : theAUModelList) {
				removeNonImageModel(aModel);
			}
		}
	}

	/**
	 * This utility method is used for get the report list
	 * 
	 * @return It will return the AUModelList
	 */
	public List<AUModel> getAUModelList() {
		List<AUModel> aReportList = new ArrayList<AUModel>();
		if (itsNonImageList != null) {
			for (NonImageModel aModel : itsNonImageList) {
				aReportList.add((AUModel) aModel);
			}
		}
		return aReportList;
	}

	/**
	 * This utility method is used for get the report count
	 * 
	 * @return It will return the number of AUModel object count
	 */
	protected int getCount() {
		if (itsNonImageList != null)
			return itsNonImageList.size();
		return 0;
	}

	/**
	 * This utility is used for deleting the model with the given SOP instance UID
	 * 
	 * @param theSOPInstanceUID
	 * @return It will return the deleted flag
	 */
	public boolean deleteModel(String theSOPInstanceUID) {

		if (!StringUtils.isNullOrEmpty(theSOPInstanceUID)) {
			// Only the first model whose UID matches, ignoring case, is removed.
			for (NonImageModel anNonImageModel : itsNonImageList) {
				AUModel anAuModel = ((AUModel) anNonImageModel);
				if (theSOPInstanceUID.equalsIgnoreCase(anAuModel
						.getSOPInstanceUID())) {
					removeNonImageModel(anNonImageModel);
					// Returning straight after the removal keeps the loop from stepping over a
					// list just changed, which would throw ConcurrentModificationException.
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This utility method is used for get the modality value
	 * 
	 * @return It will return the modality value
	 */
	@Override
	public String getModality() {
		return MODALITY;

	}
	
	/**
	 * This method is used for providing stream for audio player .
	 * @return the AUModels having waveform data, keyed by SOP instance UID
	 */
	public Map<String, AUModel> getAudioStreamByteMap() {
		// Models without waveform data are left out. If two share a SOP instance UID, the later
		// one in list order replaces the earlier.
		Map<String, AUModel> anAudioStreamByteMap = new HashMap<String, AUModel>();
		for(NonImageModel anAUModel : itsNonImageList){
			byte[] anAudioStreamByte = getAudioInputStream(anAUModel);
			if(anAudioStreamByte != null){
				anAudioStreamByteMap.put(anAUModel.getSOPInstanceUID(), (AUModel)anAUModel);
			}
		}
		return anAudioStreamByteMap;
	}

	private byte[] getAudioInputStream(NonImageModel aNonImageModel) {
		// A null model yields null, so it is left out of the audio map.
		if(aNonImageModel == null){
			return null;
		}else{
			byte[] aWaveByte = ((AUModel)aNonImageModel).getWaveformData();
			return aWaveByte;
		}
	}
}
