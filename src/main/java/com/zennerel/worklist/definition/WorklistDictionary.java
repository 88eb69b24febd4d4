/*
 * Carries the lookup lists a worklist client needs, such as modalities, stations, procedures,
 * priorities and statuses, along with the available buttons and display columns, and turns lists
 * of ids into readable text. getTranslationDictionary picks one lookup array by dictionary kind,
 * or by filter tag through a mapping onto those kinds. The getTranslatedList overloads pass that
 * array to translateList, which replaces each id with its mapped name and joins the results with
 * commas. getFilterTagName gives display labels for filter tags.
 */
package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;
import com.zennerel.util.MappedValue;
import com.zennerel.worklist.filter.FilterSet;

@MPSerializer.FieldsDefaultNull
public class WorklistDictionary
{
	private MappedValue[] providerTypes;
	private MappedValue[] modalities;
	private MappedValue[] stations;
	private ProcedureDef[] procedures;
	private WorkflowPriority[] workflowPriorities;
	private PatientClass[] patientClasses;
	private MappedValue[] locations;
	private String[] patientIDIssuers;
	private int[] autocacheLimits;
	private StatusDimension[] dimensions;
	private StatusDef[] statuses;
	private String[] dueIns;
	/**
	 * Served as the OrderStatus dictionary, which the HL7OrderStatus filter tag also resolves to.
	 */
	private MappedValue[] radiantStatuses;
	private MappedValue[] specialties;
	private String[] facilities;

	private String[] displayColumns;
	/**
	 * The buttons a client may show; each WorklistButton carries its own actions and modality
	 * codes.
	 */
	private WorklistButton[] buttons;
	
	public MappedValue[] getProviderTypes()
	{
		return providerTypes;
	}
	public void setProviderTypes(MappedValue[] providerTypes)
	{
		this.providerTypes = providerTypes;
	}

	public MappedValue[] getModalities()
	{
		return modalities;
	}
	public void setModalities(MappedValue[] modalities)
	{
		this.modalities = modalities;
	}


	public MappedValue[] getStations()
	{
		return stations;
	}
	public void setStations(MappedValue[] stations)
	{
		this.stations = stations;
	}

	public ProcedureDef[] getProcedures()
	{
		return procedures;
	}
	public void setProcedures(ProcedureDef[] procedures)
	{
		this.procedures = procedures;
	}

	public WorkflowPriority[] getWorkflowPriorities()
	{
		return workflowPriorities;
	}
	public void setWorkflowPriorities(WorkflowPriority[] workflowPriorities)
	{
		this.workflowPriorities = workflowPriorities;
	}

	public PatientClass[] getPatientClasses()
	{
		return patientClasses;
	}
	public void setPatientClasses(PatientClass[] patientClasses)
	{
		this.patientClasses = patientClasses;
	}

	public MappedValue[] getLocations()
	{
		return locations;
	}
	public void setLocations(MappedValue[] locations)
	{
		this.locations = locations;
	}

	public String[] getPatientIDIssuers()
	{
		return patientIDIssuers;
	}

	public void setPatientIDIssuers(String[] patientIDIssuers)
	{
		this.patientIDIssuers = patientIDIssuers;
	}

	public int[] getAutocacheLimits()
	{
		return autocacheLimits;
	}
	public void setAutocacheLimits(int[] autocacheLimits)
	{
		this.autocacheLimits = autocacheLimits;
	}

	public StatusDimension[] getDimensions()
	{
		return dimensions;
	}
	public void setDimensions(StatusDimension[] dimensions)
	{
		this.dimensions = dimensions;
	}

	public StatusDef[] getStatuses()
	{
		return statuses;
	}
	public void setStatuses(StatusDef[] statuses)
	{
		this.statuses = statuses;
	}

	public String[] getDueIns()
	{
		return dueIns;
	}
	public void setDueIns(String[] dueIns)
	{
		this.dueIns = dueIns;
	}

	public MappedValue[] getRadiantStatuses()
	{
		return radiantStatuses;
	}

	public void setRadiantStatuses(MappedValue[] radiantStatuses)
	{
		this.radiantStatuses = radiantStatuses;
	}
	
	public MappedValue[] getSpecialties()
	{
		return specialties;
	}
	
	public void setSpecialties(MappedValue[] specialties)
	{
		this.specialties = specialties;
	}

	public String[] getFacilities()
	{
		return facilities;
	}
	
	public void setFacilities(String[] facilities)
	{
		this.facilities = facilities;
	}

	public String[] getDisplayColumns()
	{
		return displayColumns;
	}
	public void setDisplayColumns(String[] displayColumns)
	{
		this.displayColumns = displayColumns;
	}
	
	public WorklistButton[] getButtons()
	{
		return buttons;
	}
	public void setButtons(WorklistButton[] buttons)
	{
		this.buttons = buttons;
	}

	//==============================================================================

	public enum TranslationDictionary
	{
		None,
		Status,
		Dimension,
		OrderStatus,
		Priority,
		Specialty,
		LicensureRegion,
		Location,
		Modality,
		PatientClass,
		Procedure,
		Station,
		
	}

	/**
	 * Statuses, dimensions, priorities, patient classes and procedures are returned directly as
	 * MappedValue arrays, so their element types must be MappedValue subtypes. None falls to the
	 * default and yields null. A null element throws NullPointerException at the switch.
	 */
	public MappedValue[] getTranslationDictionary(TranslationDictionary element)
	{
		switch (element)
		{
			case Status:
				return getStatuses();
				
			case Dimension:
				return getDimensions();
				
			case OrderStatus:
				return getRadiantStatuses();
				
			case Priority:
				return getWorkflowPriorities();
				
			case Specialty:
				return getSpecialties();
				
			// There is no dictionary data for licensure regions; a fixed single entry is returned.
			case LicensureRegion:
				// A new one-element array is built on each call.
				return new MappedValue[] {new MappedValue("My region", "ME")}; 
						
			case Location:
				return getLocations();
				
			case Modality:
				return getModalities();
				
			case PatientClass:
				return getPatientClasses();
				
			case Procedure:
				return getProcedures();
				
			case Station:
				return getStations();
				
			default:
				return null;
		}
	}

	/**
	 * Tags without a case here, such as Facility or PtIDIssuer, get null, so their ids later pass
	 * through translateList unchanged. Status and Dimension cannot be reached through a tag.
	 */
	public MappedValue[] getTranslationDictionary(FilterSet.MultiValueTag tag)
	{
		switch (tag)
		{
			
			case HL7OrderStatus:	// Order status mapping is used for the HL7 order status
				return getTranslationDictionary(TranslationDictionary.OrderStatus);
				
			case HL7Priority:
				return getTranslationDictionary(TranslationDictionary.Priority);
				
			case Specialty:
				return getTranslationDictionary(TranslationDictionary.Specialty);
				
			case LicensureRegion:
				return getTranslationDictionary(TranslationDictionary.LicensureRegion);
				
			case Location:
				return getTranslationDictionary(TranslationDictionary.Location);
				
			case Modality:
				return getTranslationDictionary(TranslationDictionary.Modality);
				
			case PatientClass:
				return getTranslationDictionary(TranslationDictionary.PatientClass);
				
			case Procedure:
				return getTranslationDictionary(TranslationDictionary.Procedure);
				
			case Station:
				return getTranslationDictionary(TranslationDictionary.Station);
								
			default:
				return null;
		}
	}

	/**
	 * Converts each number with String.valueOf, so {3, 12} becomes {"3", "12"}. These strings can
	 * match because translateList compares them against getId().toString(). A null ids array
	 * throws at ids.length.
	 */
	public String getTranslatedList(int[] ids, TranslationDictionary dictionary)
	{
		String[] sa = new String[ids.length];
		for (int i = 0; i < sa.length; ++i)
		{
			sa[i] = String.valueOf(ids[i]);
		}

		return getTranslatedList(sa, dictionary);
	}

	public String getTranslatedList(String[] ids, FilterSet.MultiValueTag tag)
	{
		return translateList(ids, getTranslationDictionary(tag));
	}

	public String getTranslatedList(String[] ids, TranslationDictionary dictionary)
	{
		return translateList(ids, getTranslationDictionary(dictionary));
	}

	/**
	 * Looks up each id by linear search, so the cost is the number of ids times the number of
	 * dictionary entries, and the first entry with a matching id wins. An id with no match is kept
	 * as written. A matched entry whose name is null, or a null id, shows as Unknown. For example,
	 * ids {"1", "7"} with only id 1 mapped to the name CT give "CT, 7". An empty ids array gives
	 * an empty string.
	 */
	private String translateList(String[] ids, MappedValue[] dictionary)
	{
		StringBuilder sb = new StringBuilder();
		for (String id: ids)
		{
			String val = id;
			// A null dictionary, as returned for unmapped kinds or tags, skips the lookup, so
			// every id is shown unchanged.
			if (dictionary != null)
			{
				for (MappedValue mapped: dictionary)
				{
					if (mapped.getId().toString().equals(id))
					{
						val = mapped.getName();
						break;
					}
				}
			}

			if (val == null)
			{
				val = "Unknown";
			}

			// The separator goes before every element but the first, so no trailing comma appears.
			if (sb.length() > 0)
			{
				sb.append(", ");
			}

			sb.append(val);
		}

		return sb.toString();
	}
	
	/**
	 * Tags without a label case, for example Location or Modality, fall to the default and show
	 * their enum constant name.
	 */
	public static String getFilterTagName(FilterSet.MultiValueTag tag)
	{
		switch(tag)
		{
			case HL7OrderStatus:
				return "HL7 Order Status Mapping";
			
			case HL7Priority:
				return "Priority";
			
			case Specialty:
				return "Specialty";
				
			case LicensureRegion: 
				return "Licensure Region Restriction";
				
			case PatientClass:
				return "Patient Class";
				
			case Facility:
				return "Facility";
				
			case PtIDIssuer:
				return "Issuer of Patient ID";

			case ReadingPhysician:
				return "Reading Physician";

			case ReadingPhysicianWC:
				return "Reading Physician Wildcard";

			case ReferringPhysician:
				return "Referring Physician";

			case ReferringPhysicianID:
				return "Referring Physician ID";

			case ReferringPhysicianWC:
				return "Referring Physician Wildcard";
			default:
				//no display name defined, simply return its name
				return tag.name();
		}
	}
}
