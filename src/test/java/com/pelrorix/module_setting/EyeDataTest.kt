package com.pelrorix.module_setting

import android.widget.EditText
import android.widget.TextView
import com.pelrorix.module_network.TestServer
import com.pelrorix.module_utils.CustomizeView.EyeDataEdit
import com.pelrorix.module_utils.CustomizeView.EyeLeftRightView
import com.pelrorix.stub.server.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EyeDataTest {
    private lateinit var server: Server
    private val saved get() = RuntimeEnvironment.getApplication().getString(R.string.save_success)

    @Before
    fun setUp() {
        server = TestServer.start()
        Accounts.logIn(server)
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the screen, waits for its fields to be loaded, types [values] into [fields] between edit and save. */
    private fun <A : android.app.Activity> edit(type: Class<A>, fields: (A) -> List<EditText>, values: List<String>): List<String> {
        val a = Robolectric.buildActivity(type).setup().get()
        // Waits until the latest server log line reports an info call that returned 0, which the
        // test takes as the fields being loaded.
        TestServer.idleUntil { server.logLines().last().contains("Info -> 0") }
        assertTrue(fields(a).none { it.isEnabled })                  // closed until 编辑
        a.findViewById<TextView>(R.id.save).performClick()
        // zip stops at the shorter list, so the field and value counts must match: 3, 13 and 12
        // here.
        fields(a).zip(values).forEach { (f, v) -> assertTrue(f.isEnabled); f.setText(v) }
        a.findViewById<TextView>(R.id.save).performClick()
        assertTrue(Accounts.toasted(saved))
        val again = Robolectric.buildActivity(type).setup().get()
        // The reopened screen loads asynchronously, so the test waits on the first field before it
        // reads all of them.
        TestServer.idleUntil { fields(again)[0].text.toString() == values[0] }
        return fields(again).map { it.text.toString() }
    }

    /**
     * Left edit, then right edit, which is the order the value lists follow.
     */
    private fun lr(a: android.app.Activity, id: Int) = a.findViewById<EyeLeftRightView>(id).let { listOf(it.editLeft, it.editRight) }

    @Test
    fun eyeData_savedComesBack() {
        val base = listOf("-1.25", "-0.5", "62")
        assertEquals(base, edit(BaseEyeDataActivity::class.java, {
            lr(it, R.id.base_vision_data_edit) + it.findViewById<EyeDataEdit>(R.id.pupillary_distance).edit_eye_data
        }, base))
        // From "1.5" up to "13.5", one value per field.
        val pro = (1..13).map { "$it.5" }
        assertEquals(pro, edit(ProfessionDataActivity::class.java, { a ->
            lr(a, R.id.axl) + lr(a, R.id.kchm) + listOf(R.id.Pd, R.id.Pn).map { a.findViewById<EditText>(it) } +
                listOf(R.id.Ac, R.id.Bcc).map { a.findViewById<EyeDataEdit>(it).edit_eye_data } +
                listOf(R.id.NRA, R.id.PRA).map { a.findViewById<EditText>(it) } +
                listOf(R.id.senL, R.id.senR, R.id.senD).map { a.findViewById<EyeDataEdit>(it).edit_eye_data }
        }, pro))
        // the basic data stays as saved beside the professional data
        val b = Robolectric.buildActivity(BaseEyeDataActivity::class.java).setup().get()
        assertTrue(TestServer.idleUntil { b.findViewById<EyeDataEdit>(R.id.pupillary_distance).edit_eye_data.text.toString() == "62" })
    }

    @Test
    fun familyData_savedComesBack() {
        val values = (1..12).map { "-$it.0" }
        val ids = listOf(R.id.father_info, R.id.mother_info, R.id.grandpa_info, R.id.grandma_info, R.id.mother_grandpa_info, R.id.mother_grandma_info)
        assertEquals(values, edit(InherentActivity::class.java, { a -> ids.flatMap { lr(a, it) } }, values))
    }
}
