// Stand-in for firebase-firestore: documents kept in this process by path, with get, set (merge) and batched writes.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.toStored
import java.util.TreeMap

/**
 * Keeps documents in a sorted in-process map keyed by slash path, and every read and write goes
 * straight to that map.
 */
class FirebaseFirestore private constructor() {
    private val docs = TreeMap<String, Map<String, Any?>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath.trim('/'))
    fun batch() = WriteBatch(this)

    internal fun read(path: String) = synchronized(this) { DocumentSnapshot(path.substringAfterLast('/'), docs[path]) }

    internal fun list(collection: String) = synchronized(this) {
        docs.tailMap("$collection/").filterKeys { it.startsWith("$collection/") && '/' !in it.removePrefix("$collection/") }
            .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
    }

    internal fun write(writes: List<Triple<String, Map<String, Any?>, Boolean>>) = synchronized(this) {
        for ((path, data, merge) in writes) {
            @Suppress("UNCHECKED_CAST") val stored = toStored(data) as Map<String, Any?>
            docs[path] = if (merge) merged(docs[path].orEmpty(), stored) else stored
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun merged(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> = old + new.mapValues { (k, v) ->
        val o = old[k]
        if (o is Map<*, *> && v is Map<*, *>) merged(o as Map<String, Any?>, v as Map<String, Any?>) else v
    }

    companion object {
        private val instance = FirebaseFirestore()
        @JvmStatic fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(db, "$path/${documentPath.trim('/')}")
    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(db.list(path)))
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')
    fun collection(collectionPath: String) = CollectionReference(db, "$path/${collectionPath.trim('/')}")
    /**
     * The returned task is already complete, whereas real Firestore finishes reads asynchronously
     * from the server or cache.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.read(path))
    fun set(data: Map<String, Any?>): Task<Void> = set(data, SetOptions(false))
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> {
        db.write(listOf(Triple(path, data, options.merge))); return Tasks.forResult(null)
    }
}

class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val writes = mutableListOf<Triple<String, Map<String, Any?>, Boolean>>()
    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions) = apply { writes += Triple(documentRef.path, data, options.merge) }
    fun commit(): Task<Void> { db.write(writes.toList()); return Tasks.forResult(null) }
}

class SetOptions internal constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic fun merge() = SetOptions(true)
    }
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun exists() = data != null
    /**
     * Looks up a top-level key only, whereas the real get treats dots in the field as a path into
     * nested maps.
     */
    fun get(field: String): Any? = data?.get(field)
    fun getString(field: String) = get(field) as String?
    fun getBoolean(field: String) = get(field) as Boolean?
    fun getLong(field: String) = (get(field) as Number?)?.toLong()
    fun getDouble(field: String) = (get(field) as Number?)?.toDouble()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
    fun size() = documents.size
}
