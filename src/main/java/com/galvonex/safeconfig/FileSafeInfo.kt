/*
 * Data holder for the parsed file-safety config response.
 */
package com.galvonex.safeconfig

data class FileSafeInfo(val value: String?, val key: String?, val type: String?)
