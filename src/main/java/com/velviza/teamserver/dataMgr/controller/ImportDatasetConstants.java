package com.velviza.teamserver.dataMgr.controller;

public interface ImportDatasetConstants {

    /** URL patterns we look for when trying to find a PDES
     * web server for import interactions.
     */
    String[] KNOWN_URL_PATTERNS = { "/pub/", "/app/", "/DataBridge" };

    /** URI for a request we make to retrieve import metadata from the
     * server at a given URL.
     */
    String IMPORT_METADATA_URI = "/pub/Import/Metadata.do";
    /** In the metadata, the name of a hyperlink rel that holds the min
     * version of the workflow plugin that is required for us to import.
     */
    String MIN_WORKFLOW_VERSION = "min-supported-workflow-version";
    /** In the metadata, the name of a hyperlink rel that holds the max
     * version of the workflow plugin that is required for us to import.
     */
    String MAX_WORKFLOW_VERSION = "max-supported-workflow-version";
    /** In the metadata, the name of a hyperlink rel that holds a human-readable
     * description of the server
     */
    String SERVER_DISPLAY_NAME = "server-display-name";


    /** The string ID associated with an interactive text message, which
     *  indicates that the given URL cannot be used to create new datasets
     *  on the server.
     */
    String DATASET_CREATION_FORBIDDEN_KEY_SUFFIX = "-dataset-creation-forbidden";


    /** URI for requesting the server to create a new dataset.
     */
    String CREATE_DATASET_URI = "/pub/Import/CreateDataset.do";

    /** HTTP request param for setting the name of the newly created
     * team dataset */
    String DATASET_NAME_PARAM = "name";

    /** HTTP request param for setting the type of the newly created
     * dataset (either 'personal' or 'team'). */
    String DATASET_TYPE_PARAM = "type";
    /** Value for the {@link #DATASET_TYPE_PARAM}
     * to create a new team dataset. */
    String DATASET_TYPE_TEAM = "team";
    /** Value for the {@link #DATASET_TYPE_PARAM}
     * to create a new personal dataset. */
    String DATASET_TYPE_PERSONAL = "personal";

    /** HTTP request param for setting the owner of the newly created
     * dataset. */
    String DATASET_OWNER_PARAM = "owner";

    /** HTTP request param for providing a note of explanation regarding
     * the technical origin behind the created dataset */
    String DATASET_NOTES_PARAM = "notes";

    /** HTTP request param for setting a URI to continue to after the
     * dataset has been created
     */
    String DATASET_CONTINUATION_PARAM = "returnTo";

    String[] DATASET_PARAM_LIST = { DATASET_NAME_PARAM, DATASET_TYPE_PARAM,
            DATASET_OWNER_PARAM, DATASET_NOTES_PARAM,
            DATASET_CONTINUATION_PARAM };

    /** HTTP request param for getting the ID of the newly created dataset
     * when the server responds to a dataset creation request.
     */
    String DATASET_ID_PARAM = "dataset";


    /** URI we will ask the browser to display, once the data import
     * operation completes.
     */
    String AFTER_IMPORT_URI = "/pub/Import/Finished.do";

}
