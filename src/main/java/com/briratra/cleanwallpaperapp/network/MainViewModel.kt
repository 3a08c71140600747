/*
 * Turns each ApiService call into a LiveData of Resource through load, which starts the request in
 * viewModelScope and returns at once. Every getter call makes a new LiveData and a new request, so
 * a caller should keep and observe the one it got. Requests still running are cancelled when the
 * view model is cleared. addView is the one call whose outcome is not reported.
 */
package com.briratra.cleanwallpaperapp.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briratra.cleanwallpaperapp.model.ModelHome
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.model.ModelSettings
import kotlinx.coroutines.launch

/** Each call answers LOADING first, then SUCCESS with the body or ERROR with the message. */
class MainViewModel : ViewModel() {

    private val api = ApiService.instance

    /**
     * Initialised in declaration order after api, so the settings request starts as soon as the
     * view model is created and runs once per instance.
     */
    val settings: LiveData<Resource<ModelSettings>> = load { api.getSettings() }

    fun getHome(): LiveData<Resource<ArrayList<ModelHome>>> = load { api.getHome() }

    fun getLatest(params: HashMap<String, String>): LiveData<Resource<ModelLatest>> = load { api.getLatest(params) }

    fun getPopular(params: HashMap<String, String>): LiveData<Resource<ModelLatest>> = load { api.getPopular(params) }

    fun getMostDownloaded(params: HashMap<String, String>): LiveData<Resource<ModelLatest>> =
        load { api.getMostDownloaded(params) }

    fun getPremiumOrFree(params: HashMap<String, String>): LiveData<Resource<ModelLatest>> =
        load { api.getPremiumOrFree(params) }

    fun getLive(params: HashMap<String, String>): LiveData<Resource<ModelLatest>> = load { api.getLive(params) }

    fun getRandom(params: HashMap<String, String>): LiveData<Resource<ModelLatest>> = load { api.getRandom(params) }

    fun getSearch(params: HashMap<String, String>): LiveData<Resource<ModelLatest>> = load { api.getSearch(params) }

    /** Counts one view of params["id"]; the answer is not read. */
    fun addView(params: Map<out String?, out String?>) {
        val fields = HashMap<String, String>()
        // Null keys or values are dropped so the map fits the non-null form fields: {id=5, x=null}
        // sends only id=5.
        for ((key, value) in params) if (key != null && value != null) fields[key] = value
        viewModelScope.launch {
            try {
                api.addView(fields)
            } catch (e: Exception) {
            }
        }
    }

    private fun <T> load(call: suspend () -> T): LiveData<Resource<T>> {
        // The LiveData starts at LOADING so an observer sees that before the answer, and any
        // exception from the call becomes ERROR with null data.
        val result = MutableLiveData(Resource<T>(Status.LOADING, null))
        viewModelScope.launch {
            result.value = try {
                Resource(Status.SUCCESS, call())
            } catch (e: Exception) {
                Resource(Status.ERROR, null)
            }
        }
        return result
    }
}
