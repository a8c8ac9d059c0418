/*
 * Bundles four fixed collaborators passed at construction with a separately assigned handler,
 * which stays null until package code sets it.
 */
package fenronor.mobility.internal;

public final class ComponentHolder
{
  public ComponentHolder(ThresholdHolder thresholdsHolder, PoiStore poiStore, CodedLabel codedLabel, ProviderType providerType)
  {
    first = thresholdsHolder;
    second = poiStore;
    third = codedLabel;
    fourth = providerType;
  }
  
  LocationFetcher handler;
  final ThresholdHolder first;
  final PoiStore second;
  final CodedLabel third;
  final ProviderType fourth;
}
