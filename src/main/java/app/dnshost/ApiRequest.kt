/*
 * Describes one API call by its path, headers and parameters, with optional hooks that turn an
 * ApiResponse into a RESULT and then accept or reject that result.
 */
package app.dnshost

class ApiRequest<RESULT>(
    val path: String,
    val checkSign: Boolean = false,
    val header: MutableMap<String, String> = mutableMapOf(),
    val param: MutableMap<String, String> = mutableMapOf(),
    val addTapGslbHeader: Boolean = false
) {
    // Exposed as plain fields so they don't clash with the explicit accessors below
    @JvmField
    var converter: ((ApiResponse) -> RESULT)? = null
    fun getConverter(): ((ApiResponse) -> RESULT)? = converter

    @JvmField
    var validator: ((RESULT) -> Boolean)? = null
    fun getValidator(): ((RESULT) -> Boolean)? = validator

    /**
     * Returns the same request so it can be chained right after construction.
     */
    fun setConverter(action: (ApiResponse) -> RESULT): ApiRequest<RESULT> {
        converter = action
        return this
    }

    fun addParam(name: String, value: String) {
        // A repeated name overwrites the earlier value.
        this.param[name] = value
    }

    fun setValidator(action: (RESULT) -> Boolean) {
        validator = action
    }
}
