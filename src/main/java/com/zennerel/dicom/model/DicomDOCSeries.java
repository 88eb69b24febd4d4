package com.zennerel.dicom.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class for maintaining all the DOC reports for a series<br>
 * 
 * 
 */
public class DicomDOCSeries extends NonImageSeries {

	/**
	 * Public modality code, returned by getModality for every series of this type.
	 */
	public static final String ENCAPULATED_PDF_MODALITY = "DOC";

	/**
	 * Constructor for initializing the SeriesInstanceUID
	 * 
	 * @param theSeriesInstanceUID
	 */
	public DicomDOCSeries(String theSeriesInstanceUID) {
		super(theSeriesInstanceUID);

	}

	/**
	 * This utility is used for adding the DOCModel to its series list
	 * 
	 * @param theDOCModel
	 */
	@Override
	public void addNonImageModel(NonImageModel theDOCModel) {
		// Only DOCModel instances are kept; anything else, null included, is dropped without
		// notice.
		if (theDOCModel != null && theDOCModel instanceof DOCModel)
			itsNonImageList.add(theDOCModel);
	}

	/**
	 * This utility is used for adding the DOCModels to its series list
	 * 
	 * @param theDOCModelList
	 */
	public void addNonImageModels(List<DOCModel> theDOCModelList) {
		// A null or empty list does nothing.
		if (theDOCModelList != null && theDOCModelList.size() > 0) {
			for (DOCModel aModel : theDOCModelList) {
				addNonImageModel(aModel);
			}
		}
	}

	/**
	 * This utility is used for removing the DOCModel from its series list
	 * 
	 * @param theDOCModel
	 * @return It will return the removed flag
	 */
	@Override
	public boolean removeNonImageModel(NonImageModel theDOCModel) {
		// True only if the model was present; only the first equal entry is removed.
		return itsNonImageList.remove(theDOCModel);

	}

	/**
	 * This utility is used for getting the list of Encapuslated PDF reports
	 * 
	 * @return It will return List<DOCModel> type of object
	 */
	public List<DOCModel> getEncapuslatedPDFReports() {
		List<DOCModel> aReportList = new ArrayList<DOCModel>();
		if (itsNonImageList != null) {
			for (NonImageModel aModel : itsNonImageList) {
				// The cast relies on addNonImageModel admitting only DOCModel.
				aReportList.add((DOCModel) aModel);
			}
		}
		return aReportList;
	}

	/**
	 * This utility is used for getting the Encapuslated PDF report count
	 * 
	 * @return It will return an int value
	 */
	public int getReportCount() {
		return itsNonImageList != null ? itsNonImageList.size() : 0;
	}

	/**
	 * This utility is used for getting the Encapuslated PDF report modality
	 * 
	 * @return It will return modality value
	 */
	@Override
	public String getModality() {
		return ENCAPULATED_PDF_MODALITY;

	}
}
