#!/usr/bin/env bash
# Android steps that Maven has no plugin for here, run by pom.xml:
#   resources           unpack the AARs, jetify SmartRefreshLayout, link res with Debian's aapt2, make R
#   kotlin-main CP      compile src/main/java and stubs/java with kotlinc (synthetic views plugin)
#   kotlin-test CP      compile src/test/java and stubs/host against the main classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
KOTLINC=(java -cp "$T/tools/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect
  -jvm-target 17 -Xskip-metadata-version-check -nowarn
  -Xnullability-annotations=@android.annotation:ignore)

resources() {
  if [ ! -f $T/aar/.done ]; then
    rm -rf $T/aar $T/aar-classes $T/res && mkdir -p $T/aar $T/aar-classes $T/res
    for a in $T/aars/*.aar; do
      n=$(basename "$a" .aar)
      case $n in refresh-layout-*)
        java -cp "$T/tools/jetifier/*" build/Jetify.java "$a" $T/aar/$n-jetified.aar
        a=$T/aar/$n-jetified.aar ;;
      esac
      unzip -q -o "$a" -d $T/aar/$n
      for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-classes
      done
      if [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then
        aapt2 compile --dir $T/aar/$n/res -o $T/res/$n.zip
        sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1 >> $T/res/packages
      fi
    done
    touch $T/aar/.done
  fi
  rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
  aapt2 compile --dir src/main/res -o $T/res/app.zip
  local libs=() p
  for z in $T/res/*.zip; do [ "$z" != $T/res/app.zip ] && libs+=(-R "$z"); done
  aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --no-version-vectors --non-final-ids --java $T/generated-sources/r \
    --extra-packages "$(sort -u $T/res/packages | paste -sd:)" "${libs[@]}" -R $T/res/app.zip
  mkdir -p $T/test-classes/com/android/tools
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.seltarel.office\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
}

kotlin_main() {
  mkdir -p $T/classes
  "${KOTLINC[@]}" -module-name office -d $T/classes -classpath "$1:$T/aar-classes" \
    -Xplugin=$T/tools/plugin/kotlin-android-extensions-1.7.22.jar \
    -P plugin:org.jetbrains.kotlin.android:package=com.seltarel.office \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    src/main/java stubs/java $T/generated-sources/r
}

kotlin_test() {
  mkdir -p $T/test-classes
  "${KOTLINC[@]}" -module-name office -d $T/test-classes -Xfriend-paths=$T/classes \
    -classpath "$1:$T/classes:$T/aar-classes" src/test/java stubs/host
}

case "$1" in
  resources) resources ;;
  kotlin-main) kotlin_main "$2" ;;
  kotlin-test) kotlin_test "$2" ;;
esac
