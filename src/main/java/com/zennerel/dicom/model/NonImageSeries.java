package com.zennerel.dicom.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the abstract class for the series that represents the non-image data
 * source. It provides generic methods for all the concrete implementation 
 * classes.
 */
public abstract class NonImageSeries
{
    /**
     * Starts empty in the constructor. Subclasses fill and drain it through addNonImageModel and
     * removeNonImageModel.
     */
    protected final List<NonImageModel> itsNonImageList;
    private final String itsSeriesInstanceUID;

    public NonImageSeries(String theSeriesInstanceUID)
    {
        this.itsSeriesInstanceUID = theSeriesInstanceUID;
        this.itsNonImageList = new ArrayList<NonImageModel>();
    }

    public abstract void addNonImageModel(NonImageModel theNonImageModel);
    public abstract boolean removeNonImageModel(NonImageModel theNonImageModel);
    public abstract String getModality();

    public String getSeriesInstanceUID()
    {
        return itsSeriesInstanceUID;
    }

    public boolean isEmpty()
    {
        return this.itsNonImageList.isEmpty();
    }

    /**
     * Returns the live list, so changes made by a caller change this series.
     */
    public List<NonImageModel> getNonImageList()
    {
        return itsNonImageList;
    }
}
