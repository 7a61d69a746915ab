package app;

import java.io.File;

import org.junit.internal.runners.JUnit38ClassRunner;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a JUnit 3 test class inside MicroEmulator. The 240x320 device is booted once; the game's
 * classes and its tests are loaded through one MIDletClassLoader, which gives their
 * getResourceAsStream calls the game's resources, and all other classes come from the parent.
 */
public class EmulatorRunner extends Runner
{
    static MIDletClassLoader loader;
    final Runner runner;

    public EmulatorRunner( Class<?> testClass ) throws Exception
    {
        // Loaded through the game loader, so the test's references to game classes reach the same
        // copies the MIDlet runs.
        runner = new JUnit38ClassRunner( gameLoader().loadClass( testClass.getName() ) );
    }

    static synchronized ClassLoader gameLoader() throws Exception
    {
        // Synchronized, so the device is booted and the loader made only once, even when runners
        // are built at the same time.
        if( loader == null )
        {
            Headless.main( new String[] { "--resizableDevice", "240", "320" } );
            loader = new MIDletClassLoader( EmulatorRunner.class.getClassLoader() )
            {
                protected synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
                {
                    // Only the game's packages, tests included, are defined here; JUnit, the MIDP
                    // API and the emulator come from the parent, so the tests and the game share
                    // their static state.
                    if( name.startsWith( "app." ) || name.startsWith( "unnamed." ) )
                    {
                        return super.loadClass( name, resolve );
                    }
                    return getParent().loadClass( name );
                }
            };
            loader.addURL( new File( "target/classes" ).toURI().toURL() );
            loader.addURL( new File( "target/test-classes" ).toURI().toURL() );
            // The MIDlet's resource lookups go through this loader.
            MIDletResourceLoader.classLoader = loader;
        }
        return loader;
    }

    public Description getDescription()
    {
        return runner.getDescription();
    }

    public void run( RunNotifier notifier )
    {
        runner.run( notifier );
    }
}
