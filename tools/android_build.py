#!/usr/bin/env python3
"""The Android steps of the Maven build (run by exec-maven-plugin at generate-sources).
- unzips each AAR that Maven copied to target/aar-files and puts its classes.jar (and libs/*.jar) into
  target/classes (androidx.test ones into target/test-classes); writes target/cp.txt, the compile class path;
- copies each AAR's res into target/aapt/, normalised for Debian's aapt v1 (API 29 framework-res);
- runs aapt: R.java for the app and every library package into target/generated-sources/r,
  and the packed resources target/resources.ap_ that Robolectric reads (com/android/tools/test_config.properties)."""
import glob, os, re, shutil, subprocess, sys, zipfile

T = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.dorrevio.android.jasensei'
STUB_PACKAGES = ['com.yalantis.ucrop']  # R of the stand-ins in stubs/java
LSTAR = 0x01010647  # android.R.attr.lStar in android-all 35, unknown to the API 29 framework-res


def newest(paths):
    return max([os.path.getmtime(p) for p in paths] + [0])


def files_under(*roots):
    return [os.path.join(d, f) for r in roots if os.path.isdir(r) for d, _, fs in os.walk(r) for f in fs]


def lower_class_version(jar):
    """FlexibleAdapter's served jars are compiled for Java 21 (class version 65) from Java 7 code that uses
    no newer construct: mark their classes as version 61 so that Java 17 reads and runs them."""
    with zipfile.ZipFile(jar) as z:
        entries = [(i, z.read(i)) for i in z.infolist()]
    if not any(n.filename.endswith('.class') and d[7] > 61 for n, d in entries):
        return
    with zipfile.ZipFile(jar, 'w', zipfile.ZIP_DEFLATED) as z:
        for info, data in entries:
            if info.filename.endswith('.class') and data[7] > 61:
                data = data[:6] + bytes([0, 61]) + data[8:]
            z.writestr(info, data)


def unzip_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('.class') and not n.startswith('META-INF/'):
                z.extract(n, dest)


def normalise_res(src, dst):
    macros = {}
    for f in glob.glob(os.path.join(src, 'values*', '*.xml')):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = value
    for d in os.listdir(src):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:
            continue
        for f in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, f), os.path.join(dst, d, f)
            os.makedirs(os.path.dirname(t), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(s, t)
                continue
            x = open(s, encoding='utf-8').read()
            x = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', x)
            x = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), x)
            x = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)
            x = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', x)
            x = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', x)
            x = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', x)
            if d.startswith('layout'):
                x = x.replace('"@id/', '"@+id/')
            open(t, 'w', encoding='utf-8').write(x)


def add_lstar(java):
    """Puts android:lStar back into core's ColorStateListItem styleable, in aapt's sorted order."""
    m = re.search(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};', java)
    if not m or 'ColorStateListItem_android_lStar' in java:
        return java
    values = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
    fields = dict((int(i), n) for n, i in re.findall(r'public static final int ColorStateListItem_(\w+) = (\d+);', java))
    pairs = sorted([(v, fields[i]) for i, v in enumerate(values)] + [(LSTAR, 'android_lStar')])
    java = java[:m.start(1)] + ' ' + ', '.join('0x%08x' % v for v, _ in pairs) + ' ' + java[m.end(1):]
    java = re.sub(r'\s*public static final int ColorStateListItem_\w+ = \d+;', '', java)
    decl = ''.join('\n        public static final int ColorStateListItem_%s = %d;' % (n, i) for i, (_, n) in enumerate(pairs))
    return java.replace(java[m.start():java.index('};', m.start()) + 2], java[m.start():java.index('};', m.start()) + 2] + decl, 1)


def main():
    aars = sorted(glob.glob(os.path.join(T, 'aar-files', '*.aar')))
    packages, res_dirs, jars = [], [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aars', name)
        test_only = name.startswith('androidx.test.')
        if not os.path.isdir(out) or os.path.getmtime(out) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.exists(jar):
                    lower_class_version(jar)
                    unzip_classes(jar, os.path.join(T, 'test-classes' if test_only else 'classes'))
        jars += [j for j in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')) if os.path.exists(j)]
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0 and package not in packages:
            packages.append(package)
        if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
            norm = os.path.join(T, 'aapt', name)
            if not os.path.isdir(norm):
                normalise_res(os.path.join(out, 'res'), norm)
            res_dirs.append(norm)
    cp = [p for p in open(os.path.join(T, 'mvn-cp.txt')).read().strip().split(os.pathsep) if p.endswith('.jar')]
    open(os.path.join(T, 'cp.txt'), 'w').write(os.pathsep.join(cp + jars))

    manifest = os.path.abspath('src/main/AndroidManifest.xml')
    app_res, assets = os.path.abspath('src/main/res'), os.path.abspath('src/main/assets')
    ap = os.path.join(T, 'resources.ap_')
    gen = os.path.join(T, 'generated-sources', 'r')
    inputs = files_under(app_res, assets) + [manifest, __file__] + aars
    if not os.path.exists(ap) or newest([ap]) < newest(inputs):
        fresh = gen + '.new'
        shutil.rmtree(fresh, ignore_errors=True)
        os.makedirs(fresh)
        cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-m', '-J', fresh, '-M', manifest, '-I', FRAMEWORK,
               '-F', ap, '--extra-packages', ':'.join(packages + STUB_PACKAGES), '-S', app_res]
        for d in res_dirs:
            cmd += ['-S', d]
        if os.path.isdir(assets):
            cmd += ['-A', assets]
        r = subprocess.run(cmd, capture_output=True, text=True)
        if r.returncode:
            sys.stderr.write(r.stdout + r.stderr)
            os.remove(ap) if os.path.exists(ap) else None
            sys.exit('aapt failed')
        for f in glob.glob(os.path.join(fresh, '**', 'R.java'), recursive=True):
            java = add_lstar(open(f).read())
            open(f, 'w').write(java)
        shutil.rmtree(gen, ignore_errors=True)
        os.rename(fresh, gen)
    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    open(config, 'w').write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                            'android_custom_package=%s\n' % (ap, manifest, assets, APP_PACKAGE))


if __name__ == '__main__':
    main()
