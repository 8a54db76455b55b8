# Unpacks the AARs (their classes into target/classes) and builds the resources with Debian's aapt2:
# target/resources.ap_ for Robolectric and R classes (the app's and each AAR's package) in generated-sources/r.
# aapt2, unlike aapt, keeps the ids pinned in res/values/public.xml whatever their type number (anim is 0x7f01).
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/flat $t/test-classes/com/android/tools
L=(); P=()
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename $a .aar); rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  n=$(basename $d)
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*' 2>/dev/null
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    aapt2 compile --dir $d/res -o $t/flat/$n.zip
    L+=(-R $t/flat/$n.zip); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
extra=$(IFS=:; echo "${P[*]}")
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk --manifest AndroidManifest.xml -A src/main/assets \
  "${L[@]}" $t/flat/app.zip --java $t/generated-sources/r ${extra:+--extra-packages $extra} -o $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=com.velvitro.prod.apollo
EOT
