/*
 * Re-exports the inherited dataset import constants, declaring no members of its own.
 */
package com.velviza.teamserver.importer;

import com.velviza.teamserver.dataMgr.controller.ImportDatasetConstants;

public interface ServerImportConstants extends ImportDatasetConstants {}
