/*
 * Builds a client's request to subscribe to one block of a worklist and derives the worklist
 * instance ID from a SHA-256 hash of the selection it describes. Both constructors run
 * updateInstanceID, so requests with equal worklist ID, filters, user ID where relevant, and exam
 * limit get the same ID however their filter values were ordered.
 */
package com.zennerel.worklist.message;

import com.torvodor.util.MPSerializer;
import com.torvodor.util.StringUtils;
import com.zennerel.worklist.definition.WorklistBlockDefinition;
import com.zennerel.worklist.definition.WorklistDefinition;
import com.zennerel.worklist.filter.FilterSet;
import com.zennerel.worklist.filter.MultiValueFilter;
import com.zennerel.worklist.filter.StatusFilter;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sent by Client to subscribe to a worklist
 */
public class SubscribeRequest extends WorklistRequest {

	public static final int DEFAULT_MAX_EXAMS = 0;

	private String clientName;	// user name initially, may contain machine name
	private int worklistID;
	private int blockID;
	private String worklistName;	// optional
	private String blockName;		// optional
	private String userID;
	private WorklistDefinition.Type worklistType;
	private boolean forceCount;
	private int maxExams;
	private FilterSet filters;

	//If true, this is the first block of a worklist
	private boolean mainBlock;
	private static final String localHostName;

	private boolean forCount;

	static {
		String hostName = "Unkknown";
		try {
			InetAddress address = InetAddress.getLocalHost();
			hostName = address.getHostName();
			// Falls back to the numeric address when no name comes back.
			if(hostName == null) {
				hostName = address.getHostAddress();
			}
		} catch (UnknownHostException e) { /* stick with the default */ }
		localHostName = hostName;
	}

	public SubscribeRequest() { /* For deserialization */ }

	public SubscribeRequest(String clientID, int worklistID, String userID, FilterSet filters, int maxExams, boolean isMainBlock, WorklistDefinition.Type worklistType) {
		super(clientID, null);
		this.worklistID = worklistID;
		this.userID = userID;
		this.filters = filters;
		this.maxExams = maxExams;
		this.mainBlock = isMainBlock;
		// Yields user@host, for example u1@ws12 for userID u1 on host ws12; a null userID gives
		// null@ws12.
		clientName = userID + '@' + localHostName;
		this.worklistType = worklistType;
		updateInstanceID();
	}
	public SubscribeRequest(WorklistDefinition worklist, WorklistBlockDefinition block, String userID, String clientID, boolean isMainBlock) {
		this(clientID,
				worklist.getId(),
				userID,
				block.getFilters(),
				block.getMaxExams(),
				isMainBlock, worklist.getWorklistType());
		blockID = block.getBlockID();
		blockName = block.getName();
		forceCount = worklist.isForceCount();
		forCount = false;
		worklistName = worklist.getName();
	}

	public boolean isForCount() {
		return forCount;
	}

	public void setForCount(boolean forCount) {
		this.forCount = forCount;
	}
	
	public int getWorklistID() {
		return worklistID;
	}

	public void setWorklistID(int worklistID) {
		this.worklistID = worklistID;
	}

	public int getBlockID() {
		return blockID;
	}

	public void setBlockID(int blockID) {
		this.blockID = blockID;
	}
	
	public String getWorklistName() {
		return worklistName;
	}

	public void setWorklistName(String worklistName) {
		this.worklistName = worklistName;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public WorklistDefinition.Type getWorklistType() {
		return worklistType;
	}

	public void setWorklistType(WorklistDefinition.Type worklistType) {
		this.worklistType = worklistType;
	}

	public boolean isForceCount() {
		return forceCount;
	}

	public void setForceCount(boolean forceCount) {
		this.forceCount = forceCount;
	}

	public int getMaxExams() {
		return maxExams;
	}

	public void setMaxExams(int maxExams) {
		this.maxExams = maxExams;
	}

	public FilterSet getFilters() {
		return filters;
	}

	public void setFilters(FilterSet filters) {
		this.filters = filters;
	}
	
	public String getClientName() {
		return clientName;
	}
	
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	
	/**
	 * Setters never refresh the ID, so call this after changing any field getFilterHash reads:
	 * worklistID, worklistType, mainBlock, filters, userID or maxExams.
	 */
	public void updateInstanceID() {
		setWorklistInstanceID(getFilterHash());
	}

	public boolean isMainBlock() {
		return mainBlock;
	}

	public void setMainBlock(boolean mainBlock) {
		this.mainBlock = mainBlock;
	}

	/**
	 * Collects the selection into an ordered list, serializes it with MPSerializer, encodes it as
	 * UTF-8, and returns the SHA-256 digest as lowercase hex.
	 */
	private String getFilterHash() {
		ArrayList<Object> filterVals = new ArrayList<Object>();
		// The worklist ID is left out only for non-main blocks of type Worklist, so such blocks of
		// worklists 5 and 9 with equal filters share an ID; a null type keeps it in.
		if (!WorklistDefinition.Type.Worklist.equals(worklistType) || isMainBlock())
			filterVals.add(String.valueOf(worklistID));
		if (this.filters != null) {
			for (FilterSet.StringTag tag : FilterSet.StringTag.values()) {
				String val = this.filters.getStringFilter(tag);
				// Empty or null string filters add nothing, so they hash like an unset tag; each
				// set one adds its tag name and value in enum order.
				if (!StringUtils.isNullOrEmpty(val)) {
					filterVals.add(tag.name());
					filterVals.add(val);
				}
			}
			for (FilterSet.MultiValueTag tag : FilterSet.MultiValueTag.values()) {
				MultiValueFilter val = this.filters.getMultiValueFilter(tag);
				if (val != null && val.getValues() != null) {
					String[] vals = val.getValues();
					// Sorting a copy makes {B, A} and {A, B} hash alike without reordering the
					// filter's own array.
					if (vals.length > 1) {
						vals = Arrays.copyOf(vals, vals.length);
						Arrays.sort(vals);
					}
					filterVals.add(tag.name());
					filterVals.add(val.isInclude());
					filterVals.add(vals);
				}
			}
			// The marker is added even when there are no status filters; each non-null row is
			// followed by a separator and null rows are skipped.
			filterVals.add("Status filters");
			StatusFilter[][] sfs = this.filters.getStatusFilters();
			if (sfs != null) {
				for (StatusFilter[] sf : sfs) {
					if (sf != null) {
						filterVals.add(sf);
						filterVals.add("Status Items");
					}
				}
			}
			// User-dependent filters add the user ID, so two users with the same filters get
			// different instance IDs.
			if (this.filters.isUserDependent()) {
				filterVals.add("UserID");
				filterVals.add(this.userID);
			}

		} else {
			filterVals.add("No filters");
		}
		// The exam limit is always hashed, so the same filters with a different maxExams give a
		// different ID.
		filterVals.add("MaxCount");
		filterVals.add(maxExams);
		String ser = MPSerializer.serialize(filterVals);
		byte[] content = ser.getBytes(Charset.forName("UTF-8"));

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(content, 0, content.length);
			// Signum 1 keeps the value positive; leading zero bytes are dropped, so the hex string
			// can be shorter than 64 characters.
			return new BigInteger(1, messageDigest.digest()).toString(16);
		} catch(Exception ex) {
			throw new RuntimeException("Failed to create hash of worklist selector!", ex);
		}
	}

}
