package com.zennerel.dicom.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This BasicTextSRSeries is used as a model for Series Level information of SR
 * object. It's inheriting from NonImageSeries class
 * 
 *
 */
public class BasicTextSRSeries extends NonImageSeries {

	/**
	 * Constructor for initializing the SeriesInstanceUID
	 * 
	 * @param theSeriesInstanceUID
	 */
	public BasicTextSRSeries(String theSeriesInstanceUID) {
		super(theSeriesInstanceUID);

	}

	/**
	 * This utility is used for adding the SRModel to its series list
	 * 
	 * @param theSRModel
	 */
	@Override
	public void addNonImageModel(NonImageModel theSRModel) {
		// Only SRModel instances are kept; anything else, null included, is dropped without
		// notice, which the cast in getReports relies on.
		if (theSRModel != null && theSRModel instanceof SRModel)
			itsNonImageList.add(theSRModel);
	}

	/**
	 * This utility is used for adding the SRModels to its series list
	 * 
	 * @param theSRModelList
	 */
	public void addNonImageModels(List<SRModel> theSRModelList) {
		// A null or empty list does nothing.
		if (theSRModelList != null && theSRModelList.size() > 0) {
			for (SRModel aModel : theSRModelList) {
				addNonImageModel(aModel);
			}
		}
	}

	/**
	 * This utility is used for removing the SRModel from its series list
	 * 
	 * @param theSRModel
	 */
	@Override
	public boolean removeNonImageModel(NonImageModel theSRModel) {
		// Returns true only if the model was in the list; only the first equal entry is removed.
		return itsNonImageList.remove(theSRModel);

	}

	/**
	 * This utility is used for getting the list of SR reports
	 * 
	 * @return It will return List<SRModel> type of object
	 */
	public List<SRModel> getReports() {
		List<SRModel> aReportList = new ArrayList<SRModel>();
		if (itsNonImageList != null) {
			for (NonImageModel aModel : itsNonImageList) {
				aReportList.add((SRModel) aModel);
			}
		}
		return aReportList;
	}

	/**
	 * This utility is used for getting the SR report count
	 * 
	 * @return It will return an int value
	 */
	public int getReportCount() {
		// Zero when the list is null.
		return itsNonImageList != null ? itsNonImageList.size() : 0;
	}

	/**
	 * This utility is used for getting the SR report modality
	 * 
	 * @return It will return modality value
	 */
	@Override
	public String getModality() {
		return "SR";

	}
}
