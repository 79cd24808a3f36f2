set -euo pipefail
t=target g=target/generated-sources/r
rm -rf $t/x $g; mkdir -p $t/x $g $t/test-classes/com/android/tools
S=() P=()
for a in $t/aar/*.aar $t/taar/*.aar; do
  n=$(basename $a .aar) d=$t/x/$n o=$t/classes
  case $a in $t/taar/*) o=$t/test-classes;; $t/aar/androidx.*) ;; *) java -cp "$1" .ci/Jet.java $a $t/x/j.aar; a=$t/x/j.aar;; esac
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $o; done
  if [ $o = $t/classes ] && [ -d $d/res ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' {} +
    S+=(-S $d/res) P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
A=(); [ ! -d src/main/assets ] || A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $g --extra-packages $(IFS=:; echo "${P[*]}") -F $t/resources.ap_
find $g -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.elnorex.phonelocation\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
