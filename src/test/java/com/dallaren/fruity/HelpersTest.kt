/*
 * Robolectric test that SharedPreferenceHelper writes string, int and boolean values and reads
 * them back, and that it returns the given default for a key never written. It also checks
 * Utils.findIndexOfArray on a missing and a repeated element.
 */
package com.dallaren.fruity

import com.dallaren.fruity.repository.SharedPreferenceHelper
import com.dallaren.fruity.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun preferencesRoundTripAndFindIndex() {
        val context = RuntimeEnvironment.getApplication()
        val helper = SharedPreferenceHelper()
        helper.setSharedPreferenceString(context, "s", "value")
        helper.setSharedPreferenceInt(context, "i", 7)
        helper.setSharedPreferenceBoolean(context, "b", true)
        assertEquals("value", helper.getSharedPreferenceString(context, "s", "none"))
        assertEquals(7, helper.getSharedPreferenceInt(context, "i", 0))
        assertTrue(helper.getSharedPreferenceBoolean(context, "b", false))
        // "absent" was never written, so the default "none" must come back.
        assertEquals("none", helper.getSharedPreferenceString(context, "absent", "none"))

        // 3 is not in the list, so the result is -1.
        assertEquals(-1, Utils.findIndexOfArray(listOf(1, 2), 3))
        // 5 sits at indexes 1 and 2; expecting 1 means the first match is reported.
        assertEquals(1, Utils.findIndexOfArray(listOf(4, 5, 5), 5))
    }
}
