package app.remote.request

import android.os.Parcel
import app.remote.binder.BinderCall
import app.remote.binder.BinderClient
import app.remote.binder.BinderService
import app.remote.binder.ParcelWriter
import app.remote.binder.StringParcel
import app.sqlite.SqlProgram
import app.sqlite.SqlQuery
import app.tasks.ResultSource
import com.google.android.gms.common.api.internal.u_2

/**
 * Carries a single query string. It is sent to remote services through two
 * binder calls and also serves as a plain SQL query without arguments.
 */
class SearchRequest : u_2, BinderCall, SqlQuery {
    @JvmField
    val query: String

    constructor(owner: RequestOwner, query: String) {
        this.query = query
    }

    constructor(query: String, kind: Int) {
        this.query = query
    }

    override fun call(client: BinderClient) {
        val service = client.service as BinderService
        val params = StringParcel()
        params.value = query
        val parcel: Parcel = service.obtainParcel()
        ParcelWriter.writeParcelable(parcel, params)
        service.transact(2009, parcel)
    }

    override fun accept(client: Any?, source: Any?) {
        val remoteClient = client as RemoteClient
        val resultSource = source as ResultSource
        val callback = TaskResultCallback(1, resultSource)
        val service = remoteClient.service as RemoteService
        val parcel: Parcel = service.obtainParcel()
        parcel.writeString(query)
        parcel.writeStrongBinder(callback)
        service.transact(5, parcel)
    }

    // The query has no arguments to bind.
    override fun bindTo(program: SqlProgram) {}

    override fun getSql(): String = query
}
