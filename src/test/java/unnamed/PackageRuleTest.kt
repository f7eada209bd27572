package unnamed

import com.zenvolix.lib.FCore
import com.zenvolix.lib.rule.common.PackageRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PackageRuleTest {
    private val pkg = "com.example.ruled"

    @Test
    fun ruleChangesTheEngineChecksForItsPackageAndUsers() {
        FCore.get().init(RuntimeEnvironment.getApplication())
        FCore.get().addRule(
            PackageRule.Builder(pkg).addUserId(1).isHideSim(true)
                .addBlackProcessName("$pkg:remote").addBlackActivity("$pkg.Secret").build()
        )
        assertTrue(FCore.get().isHideSim(1, pkg, pkg))
        // Only the process the rule names is blocked; the main process, named like the package,
        // still passes.
        assertTrue(PackageBlocker.check(1, pkg, "$pkg:remote"))
        assertFalse(PackageBlocker.check(1, pkg, pkg))
        assertTrue(BlackList.instance.isBlack(1, pkg, pkg, "$pkg.Secret"))
        // Users the rule does not name keep the engine's answers.
        assertFalse(FCore.get().isHideSim(0, pkg, pkg))
        assertFalse(BlackList.instance.isBlack(0, pkg, pkg, "$pkg.Secret"))
    }

    @Test
    fun ruleTaskLabelPrefixIsTheSpacesPrefixForItsUsers() {
        FCore.get().init(RuntimeEnvironment.getApplication())
        // The prefix keeps its trailing space and is compared exactly.
        FCore.get().addRule(PackageRule.Builder(pkg).addUserId(1).setTaskDescriptionPrefix("[Work] ").build())
        assertEquals("[Work] ", FCore.get().getSpaceTaskDescriptionPrefix(1, pkg, null))
        // User 0 is not named by the rule, so it gets the empty prefix, not null and not the
        // rule's.
        assertEquals("", FCore.get().getSpaceTaskDescriptionPrefix(0, pkg, null))
    }
}
