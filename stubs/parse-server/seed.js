// Seeds the local backend so that a new user can try the app: one admin (Clients: name "admin",
// Password "admin1234") and two copies on offer in CSE, semester 3, each with its own upload of seed.png as its image.
// Run it once after start.sh: node seed.js
const fs = require('fs');
const path = require('path');
const url = 'http://localhost:1337/parse';
const headers = { 'X-Parse-Application-Id': 'msrit-xerox', 'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'msrit-xerox-master' };

async function call(method, route, body, type = 'application/json') {
  const res = await fetch(url + route, { method, headers: { ...headers, 'Content-Type': type }, body });
  if (!res.ok) throw new Error(`${method} ${route}: ${res.status} ${await res.text()}`);
  return res.json();
}

(async () => {
  const where = encodeURIComponent(JSON.stringify({ name: 'admin' }));
  if ((await call('GET', `/classes/Clients?where=${where}`)).results.length) return console.log('already seeded');
  await call('POST', '/classes/Clients', JSON.stringify({ name: 'admin', Password: 'admin1234' }));
  for (const [Xname, Xsubject, Xprice] of [['Data Structures Notes', 'Data Structures', 40], ['Discrete Maths Notes', 'Discrete Mathematics', 25]]) {
    const image = await call('POST', '/files/seed.png', fs.readFileSync(path.join(__dirname, 'seed.png')), 'image/png');
    await call('POST', '/classes/Cards', JSON.stringify({
      Xname, Xsubject, Xsem: 3, Xbranch: 'CSE', Xprice, Xflag: true, Ximage: { __type: 'File', name: image.name },
    }));
  }
  console.log('seeded: admin / admin1234, two copies in CSE semester 3');
})().catch(e => { console.error(e.message); process.exit(1); });
