// Stand-in for the IDTech uniMag card-reader SDK (a device): the reader profile type that
// auto-configuration reports. The stand-in never auto-configures, so it carries nothing.
package IDTech.MSR.XMLManager;

public class StructConfigParameters
{
}
