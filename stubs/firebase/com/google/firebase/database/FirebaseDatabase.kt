// Stand-in for firebase-database: one JSON-like tree kept in this process, with value listeners.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.lang.reflect.Modifier

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val listeners = mutableListOf<Pair<String, ValueEventListener>>()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path.trim('/'))

    internal fun read(path: String): Any? = synchronized(this) {
        path.split('/').filter { it.isNotEmpty() }.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }
    }

    internal fun write(path: String, value: Any?) {
        val keys = path.split('/').filter { it.isNotEmpty() }
        val hit = synchronized(this) {
            root = put(root, keys, toStored(value))
            listeners.filter { (p, _) -> p == path || path.startsWith("$p/") || p.startsWith("$path/") || p.isEmpty() }
        }
        // Listeners run synchronously on the writing thread after the lock is released, and they
        // fire on every write to their path; real Firebase calls them on the main thread.
        hit.forEach { (p, l) -> l.onDataChange(DataSnapshot(p.substringAfterLast('/').ifEmpty { null }, read(p))) }
    }

    private fun put(node: Any?, keys: List<String>, value: Any?): Any? {
        if (keys.isEmpty()) return value
        val map = (node as? Map<*, *>)?.entries?.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to it.value } ?: LinkedHashMap()
        val child = put(map[keys[0]], keys.drop(1), value)
        if (child == null) map.remove(keys[0]) else map[keys[0]] = child
        return map.ifEmpty { null }
    }

    internal fun listen(path: String, listener: ValueEventListener) {
        synchronized(this) { listeners += path to listener }
        listener.onDataChange(DataSnapshot(path.substringAfterLast('/').ifEmpty { null }, read(path)))
    }

    internal fun unlisten(listener: ValueEventListener) = synchronized(this) { listeners.removeAll { it.second === listener } }

    companion object {
        private val instance = FirebaseDatabase()
        @JvmStatic fun getInstance(): FirebaseDatabase = instance
    }
}

/** Stored form of a written value: whole numbers as Long, other numbers as Double, maps and lists copied, objects as maps of their fields. */
internal fun toStored(value: Any?): Any? = when (value) {
    null, is String, is Boolean, is Long, is Double, is Timestamp -> value
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Number -> value.toDouble()
    is Map<*, *> -> value.entries.associate { it.key.toString() to toStored(it.value) }
    is Iterable<*> -> value.map { toStored(it) }
    is Array<*> -> value.map { toStored(it) }
    else -> generateSequence<Class<*>>(value.javaClass) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        .associate { it.isAccessible = true; it.name to toStored(it.get(value)) }
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: String) {
    val key: String? get() = path.substringAfterLast('/').ifEmpty { null }
    fun child(pathString: String) = DatabaseReference(db, listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))
    fun setValue(value: Any?): Task<Void> { db.write(path, value); return Tasks.forResult(null) }
    fun removeValue(): Task<Void> = setValue(null)
    fun get(): Task<DataSnapshot> = Tasks.forResult(DataSnapshot(key, db.read(path)))
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener { db.listen(path, listener); return listener }
    fun removeEventListener(listener: ValueEventListener) { db.unlisten(listener) }
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    fun exists() = value != null
    fun child(path: String): DataSnapshot =
        DataSnapshot(path.substringAfterLast('/'), path.split('/').filter { it.isNotEmpty() }.fold(value) { node, k -> (node as? Map<*, *>)?.get(k) })
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.entries?.sortedBy { it.key.toString() }?.map { DataSnapshot(it.key.toString(), it.value) } ?: emptyList()

    /** Builds [valueType] with its no-argument constructor and sets the fields named by this value's keys. */
    fun <T> getValue(valueType: Class<T>): T? {
        if (value == null || valueType.isInstance(value)) return valueType.cast(value)
        val map = value as? Map<*, *> ?: throw IllegalArgumentException("Can't convert ${value.javaClass.name} to ${valueType.name}")
        val obj = valueType.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        generateSequence<Class<*>>(valueType) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && map.containsKey(it.name) }
            .forEach { f -> f.isAccessible = true; f.set(obj, map[f.name]?.let { if (f.type == Int::class.javaPrimitiveType) (it as Number).toInt() else it }) }
        return obj
    }
}

class DatabaseError internal constructor(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
