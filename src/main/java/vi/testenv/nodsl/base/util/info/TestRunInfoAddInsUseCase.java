/*
 * Lists the add-in export locations, each pairing a readable description with the system property
 * that holds the path; if that property is unset, the lookup throws TestEnvNotSetException with
 * the description.
 */
package vi.testenv.nodsl.base.util.info;

public enum TestRunInfoAddInsUseCase
{

   M2R_COMMON_TEST_ADDINS( "Location for full blown nightly test add-in model", "M2R.Export.TestAddinLocation" ),

   M2R_AUTOSAR_TEST_ADDINS( "Location for AUTOSAR specific nightly test add-in model",
            "M2R.Export.AUTOSAR.TestAddinLocation" );

   private String _description;

   private String _propertyKey;

   /**
    * Takes the description first and the property key second; lookups pass them in the reverse
    * order.
    */
   private TestRunInfoAddInsUseCase( final String description, final String propertyKey )
   {
      _description = description;
      _propertyKey = propertyKey;
   }

   public String getDescription()
   {
      return _description;
   }

   public String getPropertyKey()
   {
      return _propertyKey;
   }

}
