#!/usr/bin/env python3
"""Rewrites the <excludes> list of pom.xml: the first-commit Java files that don't compile yet.

Compiles src/main/java (with stubs/ and the R classes) with javac against the AAR and Kotlin classes that `mvn generate-sources`
puts in target/classes, drops each file that has an error, and repeats until the rest compiles.
Run from the project's root: python3 tools/excludes.py
"""
import os
import re
import subprocess
import sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run('rm -rf target/classes && mvn -q -o generate-sources', shell=True, check=True)
subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'],
               check=True, stdout=subprocess.DEVNULL)
cp = ':'.join(e for e in open('target/cp.txt').read().strip().split(':') if not e.endswith('.aar'))
cp += ':target/classes'
sources = sorted(subprocess.run(['find', 'src/main/java', '-name', '*.java'],
                                capture_output=True, text=True).stdout.split())
generated = subprocess.run(['find', 'target/generated-sources/r', 'stubs', '-name', '*.java'],
                           capture_output=True, text=True).stdout.split()
# A Java file whose Kotlin form beside it is the one built (the recognition kit's suspend interfaces).
excluded = {s for s in sources if os.path.exists(s[:-5] + '.kt')}
while True:
    live = [s for s in sources if s not in excluded]
    with open('target/excludes-args', 'w') as f:
        f.write('\n'.join(live + generated))
    subprocess.run('rm -rf target/excludes-classes', shell=True)
    result = subprocess.run(['javac', '-J-Xmx2g', '-proc:none', '-nowarn', '-Xmaxerrs', '100000',
                             '--release', '17', '-encoding', 'UTF-8', '-d', 'target/excludes-classes',
                             '-cp', cp, '@target/excludes-args'], capture_output=True, text=True)
    bad = set(re.findall(r'^(src/main/java/\S+?\.java):\d+: error', result.stderr, re.M))
    if not bad:
        if result.returncode:
            sys.exit(result.stderr[-4000:])
        break
    excluded |= bad
pom = open('pom.xml').read()
head = "            <!-- First-commit files that don't compile yet. This list only shrinks. -->\n"
lines = ''.join('            <exclude>%s</exclude>\n' % e[len('src/main/java/'):] for e in sorted(excluded))
pom = re.sub(re.escape(head) + r'(\s*<exclude>[^\n]*\n)*', lambda m: head + lines, pom)
open('pom.xml', 'w').write(pom)
print('compiling %d of %d Java files; %d excluded' % (len(live), len(sources), len(excluded)))
