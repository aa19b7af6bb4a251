/*
 * Reads and writes moment labels in the ObjectBox label box. The lookups go by id, by exact name,
 * or through the labels' moments relation. Most of the other functions pass straight through to
 * findAll or saveLabel.
 */
package app.moment

import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Label_
import com.briverex.itime.bean.Moment_
import com.briverex.itime.db.DBBox
import io.objectbox.query.QueryBuilder

object LabelRepository {

    fun findAll(): List<Label> = DBBox.labelBox.all

    fun getAll(): List<Label> = findAll()

    fun getAllLabels(): List<Label> = findAll()

    fun loadLabels(): List<Label> = findAll()

    fun count(): Long = DBBox.labelBox.count()

    fun findById(id: Long): Label? = DBBox.labelBox.get(id)

    fun existsById(id: Long): Boolean = DBBox.labelBox.contains(id)

    /**
     * A null name returns null without running a query. The match is case-sensitive, and of labels
     * with duplicate names the first one found is returned.
     */
    fun findByName(name: String?): Label? = if (name == null) null else
        DBBox.labelBox.query().equal(Label_.name, name, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst()

    fun existsByName(name: String?): Boolean = findByName(name) != null

    /** The labels that carry the moment. */
    fun findByMomentId(momentId: Long): List<Label> {
        val builder = DBBox.labelBox.query()
        // Matches labels where any of their linked moments has that id.
        builder.link(Label_.moments).equal(Moment_.id, momentId)
        return builder.build().find()
    }

    fun getLabelsByMomentId(momentId: Long): List<Label> = findByMomentId(momentId)

    fun saveLabel(label: Label) {
        // ObjectBox's put inserts a label whose id is 0 and otherwise overwrites the stored one.
        DBBox.labelBox.put(label)
    }

    fun upsertLabel(label: Label) = saveLabel(label)

    fun deleteAll() = DBBox.labelBox.removeAll()
}
