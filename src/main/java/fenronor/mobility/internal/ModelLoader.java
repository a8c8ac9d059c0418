/*
 * Abstract component that loads model data from a stream and transforms double arrays.
 */
package fenronor.mobility.internal;

import java.io.InputStream;

public abstract class ModelLoader extends BaseComponent {
    public abstract void load(InputStream inputStream, int i);

    public abstract double[] transform(double[] dArr);
}
