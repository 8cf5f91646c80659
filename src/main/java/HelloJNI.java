public class HelloJNI {

   static{
      // Runs when the class initializes, so sayHello's library is loaded before any call.
      System.loadLibrary("hellojni");
   }

   // Native method declaration
   public native void sayHello();

   // Test Driver
   public static void main(String[] args) {
      new HelloJNI().sayHello();
   }
   
}
