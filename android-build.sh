# Run by the pom in place of Gradle's Android plugin (see README); also tells Robolectric where
# the resources are. $1: JDK home.
set -e
t=$PWD/target
mkdir -p $t/classes $t/r $t/test-classes/com/android/tools
res= pkgs=
for a in $t/aar/*.aar; do
  d=${a%.aar}
  mkdir -p $d && (cd $d && jar xf $a)
  [ ! -f $d/classes.jar ] || (cd $t/classes && jar xf $d/classes.jar)
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml \
  -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_
javac -d $t/classes $(find $t/r -name R.java)
gcc -shared -fPIC -I$1/include -I$1/include/linux -o $t/libkuailailba.so stubs/kuailailba.c
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zensalia.kuailailba\n' \
  $PWD/src/main/AndroidManifest.xml $t/app.ap_ > $t/test-classes/com/android/tools/test_config.properties
