package app.inspection;

/**
 * 
 * Class holds Inspection Step input values
 * 
 *
 */
public final class InspectionStep {
	/**
	 * Comments for each inspection step
	 */
	public String comments = "";
	
	
	/**
	 * Pass fail state of the step, -1 when not set
	 */
	public int stepPassFailValue = -1;
	
	/**
	 * path of the step snapshot file
	 */
	public String stepSnapShotUrl = null;
	/** 
	 * Inspection Step Title
	 */
	public String stepTitle = null;
	/**
	 * Sequence number for inspection steps
	 */
	public int sequence = -1;

	/**
	 * Specifies whether mobile step of inspection is preformed or not
	 */
	public boolean misInspectionStepPerformed = false;
	/**
	 * Number of updatable inspections
	 */
	int noOfInspectionUpdatable = 0;

	/**
	 * whether the snapshot is deleted
	 */
	public boolean isSnapshotDeleted = false;
	
	/**
	 * Lists every field. Text fields appear in single quotes, and a null prints as the text null.
	 */
	@Override
	public String toString() {
		return "InspectionStep{comments='" + comments
				+ "', stepPassFailValue=" + stepPassFailValue
				+ ", stepSnapShotUrl='" + stepSnapShotUrl + "', stepTitle='"
				+ stepTitle + "', sequence=" + sequence
				+ ", misInspectionStepPerformed=" + misInspectionStepPerformed+ ", noOfInspectionUpdatable=" + noOfInspectionUpdatable + ", isSnapshotDeleted="
				+ isSnapshotDeleted + "}";
	}

}
