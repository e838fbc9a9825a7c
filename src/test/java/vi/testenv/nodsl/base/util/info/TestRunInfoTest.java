/*
 * Tests TestRunInfo's static flags, its two additional-information stores, the directory paths it
 * builds from system properties, its errors for missing flags and its branch-name parsing. Because
 * all of that state is global, every test starts from a snapshot taken in saveState and ends with
 * restoreState putting it back. Tests set only the properties they need, so they depend on that
 * snapshot and not on each other.
 */
package vi.testenv.nodsl.base.util.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.CODE_BASE_BRANCH_NAME;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.CODE_BASE_BRANCH_NAME_USECASE;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.ROOT_CAUSES_TEST_RESULT_BASE_DIR;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.ROOT_CAUSES_TEST_RESULT_BASE_DIR_USECASE;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_DATA_BASE_DIR;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_DATA_BASE_DIR_USECASE;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_RESULT_DATA_EXPORT_BASE_DIR;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_RESULT_DATA_EXPORT_BASE_DIR_USECASE;

import exceptions.TestEnvNotSetException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * TestRunInfo keeps static state and reads system properties: each test sets what it needs and
 * the state is put back afterwards.
 */
class TestRunInfoTest
{
   /**
    * Snapshot of the whole system property set, so properties a test sets or clears do not reach
    * the next test.
    */
   private Properties _savedProperties;

   private boolean _savedTestCaseRun;

   private boolean _savedDailybuildRun;

   @BeforeEach
   void saveState()
   {
      // Cloned because System.getProperties returns the live set, which the test's setProperty
      // calls would otherwise change along with the snapshot.
      _savedProperties = (Properties) System.getProperties().clone();
      _savedTestCaseRun = TestRunInfo.isTestCaseRun();
      _savedDailybuildRun = TestRunInfo.isDailybuildRun();
   }

   @AfterEach
   void restoreState()
   {
      System.setProperties( _savedProperties );
      TestRunInfo.setTestCaseRun( _savedTestCaseRun );
      TestRunInfo.setDailybuildRun( _savedDailybuildRun );
      // The legacy flag is not saved, so it is forced to true, the state
      // junit5DetectedOnlyInTestCaseRunWithoutLegacyFlag expects when it starts.
      TestRunInfo.setLegacyTestCase( true );
      // Both stores are static and shared, so values from one test would otherwise show up in the
      // next.
      TestRunInfo.clearAdditionalInformation();
      TestRunInfo.clearAdditionalInformationCollection();
   }

   @Test
   void testCaseRunMarksDailybuildRunOnlyForBuildUsers()
   {
      // Reset first, because setTestCaseRun only ever sets the daily build flag and never clears
      // it (see the last three lines).
      TestRunInfo.setDailybuildRun( false );
      System.setProperty( "user.name", "alice" );
      TestRunInfo.setTestCaseRun( true );
      assertTrue( TestRunInfo.isTestCaseRun() );
      assertFalse( TestRunInfo.isDailybuildRun() );

      // The same call with the user name TESTER instead of alice now also marks a daily build run.
      System.setProperty( "user.name", "TESTER" );
      TestRunInfo.setTestCaseRun( true );
      assertTrue( TestRunInfo.isDailybuildRun() );

      TestRunInfo.setTestCaseRun( false );
      assertFalse( TestRunInfo.isTestCaseRun() );
      assertTrue( TestRunInfo.isDailybuildRun() );
   }

   /**
    * Nothing is set here, so the result rests only on the property the JVM was launched with;
    * running without it fails this test.
    */
   @Test
   void guiTestRunFlagIsReadAtClassLoadIgnoringCase()
   {
      // surefire passes -DisGUITestRun=True
      assertTrue( TestRunInfo.isGUITestRun() );
   }

   @Test
   void additionalInformationIsStoredOverwrittenAndCleared()
   {
      TestRunInfo.addAdditionalInformation( "step", "first" );
      final Map<Object, Object> map = new HashMap<>();
      map.put( "step", "second" );
      map.put( "model", 42 );
      // Merging the map overwrites the earlier "step" value, because later values win for a key.
      TestRunInfo.addAdditionalInformation( map );

      assertEquals( "second", TestRunInfo.getAdditionalInformationForKey( "step" ) );
      assertEquals( 42, TestRunInfo.getAdditionalInformationForKey( "model" ) );
      // An unknown key yields null, not an exception.
      assertNull( TestRunInfo.getAdditionalInformationForKey( "unknown" ) );

      TestRunInfo.clearAdditionalInformation();
      assertNull( TestRunInfo.getAdditionalInformationForKey( "step" ) );
   }

   @Test
   void additionalInformationCollectionAppendsInOrderAndClears()
   {
      // The collection store keeps duplicates and insertion order, and an unknown key yields an
      // empty list rather than null.
      TestRunInfo.addAdditionalInformationCollection( "errors", "b" );
      TestRunInfo.addAdditionalInformationCollection( "errors", "a" );
      TestRunInfo.addAdditionalInformationCollection( "errors", "b" );

      assertEquals( List.of( "b", "a", "b" ), TestRunInfo.getAdditionalInformationForKeyCollection( "errors" ) );
      assertTrue( TestRunInfo.getAdditionalInformationForKeyCollection( "unknown" ).isEmpty() );

      TestRunInfo.clearAdditionalInformationCollection();
      assertTrue( TestRunInfo.getAdditionalInformationForKeyCollection( "errors" ).isEmpty() );
   }

   @Test
   void rootCauseResultDirIsBaseDomainBranch()
   {
      // Layout is base/domain/branch/ with a trailing slash, e.g. D:/rc + net + V4 gives
      // D:/rc/net/V4/.
      System.setProperty( ROOT_CAUSES_TEST_RESULT_BASE_DIR, "D:/rc" );
      System.setProperty( CODE_BASE_BRANCH_NAME, "V4" );
      assertEquals( "D:/rc/net/V4/", TestRunInfo.getRootCauseTestFWTestResultDir( "net" ) );
   }

   @Test
   void testDataDirIsBaseCustomerBranchDomain()
   {
      // The customer comes before the branch and the domain comes last, e.g. D:/td/acme/V4/net/.
      System.setProperty( TEST_DATA_BASE_DIR, "D:/td" );
      System.setProperty( CODE_BASE_BRANCH_NAME, "V4" );
      assertEquals( "D:/td/acme/V4/net/", TestRunInfo.getTestDataDir( "acme", "net" ) );
   }

   @Test
   void resultExportDirIsBaseDomainBranch()
   {
      System.setProperty( TEST_RESULT_DATA_EXPORT_BASE_DIR, "D:/export" );
      System.setProperty( CODE_BASE_BRANCH_NAME, "V4" );
      assertEquals( "D:/export/net/V4/", TestRunInfo.getTestResultDataExportBaseDir( "net" ) );
   }

   @Test
   void addinExportLocationIsTheUseCaseProperty()
   {
      // The AUTOSAR use case reads its own property and returns its value as is, with no trailing
      // slash added.
      System.setProperty( "M2R.Export.AUTOSAR.TestAddinLocation", "D:/addins/autosar" );
      assertEquals( "D:/addins/autosar",
                    TestRunInfo.getTestAddinExportLocation( TestRunInfoAddInsUseCase.M2R_AUTOSAR_TEST_ADDINS ) );
   }

   @Test
   void missingOrEmptyFlagThrowsWithKeyAndUseCase()
   {
      // The branch is set so each failure below comes from the base-dir property, and an empty
      // value must fail just like a missing one.
      System.setProperty( CODE_BASE_BRANCH_NAME, "V4" );
      System.setProperty( TEST_DATA_BASE_DIR, "" );
      System.clearProperty( ROOT_CAUSES_TEST_RESULT_BASE_DIR );
      System.clearProperty( TEST_RESULT_DATA_EXPORT_BASE_DIR );
      // The common add-ins use case reads this property, without the AUTOSAR segment.
      System.clearProperty( "M2R.Export.TestAddinLocation" );

      assertMissing( ROOT_CAUSES_TEST_RESULT_BASE_DIR, ROOT_CAUSES_TEST_RESULT_BASE_DIR_USECASE,
                     () -> TestRunInfo.getRootCauseTestFWTestResultDir( "net" ) );
      assertMissing( TEST_DATA_BASE_DIR, TEST_DATA_BASE_DIR_USECASE, () -> TestRunInfo.getTestDataDir( "acme", "net" ) );
      assertMissing( TEST_RESULT_DATA_EXPORT_BASE_DIR, TEST_RESULT_DATA_EXPORT_BASE_DIR_USECASE,
                     () -> TestRunInfo.getTestResultDataExportBaseDir( "net" ) );
      assertMissing( "M2R.Export.TestAddinLocation", "Location for full blown nightly test add-in model",
                     () -> TestRunInfo.getTestAddinExportLocation( TestRunInfoAddInsUseCase.M2R_COMMON_TEST_ADDINS ) );

      // The branch is cleared only now, so the calls above failed on their own flag and not on the
      // branch.
      System.clearProperty( CODE_BASE_BRANCH_NAME );
      assertMissing( CODE_BASE_BRANCH_NAME, CODE_BASE_BRANCH_NAME_USECASE, TestRunInfo::getBranchName );
   }

   /**
    * Checks the message shape, e.g. key X and use case Y need a message containing "-DX " and
    * ending with "Y".
    */
   private static void assertMissing( final String key, final String useCase, final Executable call )
   {
      final String message = assertThrows( TestEnvNotSetException.class, call ).getMessage();
      // The trailing space stops a longer key that merely starts with key from passing.
      assertTrue( message.contains( "-D" + key + " " ), message );
      assertTrue( message.endsWith( useCase ), message );
   }

   @Test
   void branchNamesAndShortName()
   {
      // Proj_V3.8 gives V3.8 as the short name, while the full name is returned unchanged by both
      // getters.
      System.setProperty( CODE_BASE_BRANCH_NAME, "Proj_V3.8" );
      assertEquals( "Proj_V3.8", TestRunInfo.getBranchName() );
      assertEquals( "Proj_V3.8", TestRunInfo.getRootCausesTestResultBaseBranchName() );
      assertEquals( "V3.8", TestRunInfo.getBranchNameShort() );

      // A lowercase trunk is passed through as is.
      System.setProperty( CODE_BASE_BRANCH_NAME, "trunk" );
      assertEquals( "trunk", TestRunInfo.getBranchNameShort() );

      // A prefix with no version after V, and a capitalised Trunk, are both rejected with
      // IllegalArgumentException.
      System.setProperty( CODE_BASE_BRANCH_NAME, "Proj_V" );
      assertThrows( IllegalArgumentException.class, TestRunInfo::getBranchNameShort );
      System.setProperty( CODE_BASE_BRANCH_NAME, "Trunk" );
      assertThrows( IllegalArgumentException.class, TestRunInfo::getBranchNameShort );
   }

   @Test
   void throwInTestcaseFailsOnlyDuringTestCaseRun()
   {
      final Throwable cause = new IllegalStateException( "broken step" );
      TestRunInfo.setTestCaseRun( false );
      // Outside a test case run this returns normally and the throwable is dropped.
      TestRunInfo.throwInTestcase( cause );

      TestRunInfo.setTestCaseRun( true );
      // During a test case run the same cause instance is wrapped in an AssertionError, so the
      // failure keeps its original stack.
      assertSame( cause, assertThrows( AssertionError.class, () -> TestRunInfo.throwInTestcase( cause ) ).getCause() );
   }

   @Test
   void junit5DetectedOnlyInTestCaseRunWithoutLegacyFlag()
   {
      TestRunInfo.setTestCaseRun( true );
      // A test case run alone is not enough while the legacy flag is still true from restoreState.
      assertFalse( TestRunInfo.isJUnit5TestExecuting() );

      TestRunInfo.setLegacyTestCase( false );
      assertTrue( TestRunInfo.isJUnit5TestExecuting() );

      // With the legacy flag off, JUnit 5 execution still requires a test case run.
      TestRunInfo.setTestCaseRun( false );
      assertFalse( TestRunInfo.isJUnit5TestExecuting() );
   }
}
